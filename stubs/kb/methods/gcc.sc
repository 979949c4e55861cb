# Replacement of the maker's framework, written from this project's callers.
# Build method gcc: the command it runs for a rule.
gcc -c $(FLAGS) -o $(TARGET) $(SOURCE)
