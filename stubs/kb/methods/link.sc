# Replacement of the maker's framework, written from this project's callers.
# Build method link: the command it runs for a rule.
link $(FLAGS) /OUT:$(TARGET) $(OBJECTS)
