# Replacement of the maker's framework, written from this project's callers.
package BuildTools;

=head1 NAME

BuildTools - runs the command of a build method

=head1 SYNOPSIS

  use BuildTools;
  BuildTools::run("gcc", "-c", "a.c") == 0 or die;

=cut

sub run { return system(@_); }

1;
