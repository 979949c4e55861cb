# Replacement of the maker's framework, written from this project's callers.
package Elvilix;

=head1 NAME

Elvilix - helpers that build methods use

=head1 SYNOPSIS

  use Elvilix;
  my $ext = Elvilix::extension("src/a.c");    # ".c"

=cut

sub extension { my ($name) = @_; return $name =~ /(\.[^.\/\\]*)$/ ? $1 : ""; }

1;
