# Replacement of the maker's framework, written from this project's callers.
# Build method ld: the command it runs for a rule.
gcc -o $(TARGET) $(FLAGS) $(OBJECTS)
