# Replacement of the maker's framework, written from this project's callers.
# Build method cl: the command it runs for a rule.
cl /c $(FLAGS) /Fo$(TARGET) $(SOURCE)
