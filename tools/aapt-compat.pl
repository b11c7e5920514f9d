#!/usr/bin/env perl
# Rewrites, in place, the forms of an AAR's res/ folder that Debian's aapt 1 refuses: <id/> items,
# <macro> (expanded where used), percent dimens, format on android: attributes and repeated
# attributes in a declare-styleable, and forward references to ids outside values/.
use strict;
use warnings;
use File::Find;

my $dir = shift;
my @files;
find(sub { push @files, $File::Find::name if /\.xml$/ }, $dir);

sub slurp { my ($path) = @_; local $/; open(my $in, '<', $path) or die "$path: $!"; my $t = <$in>; close($in); $t }

my %macro;
for my $path (grep { m{/values[^/]*/} } @files) {
    my $text = slurp($path);
    $macro{$1} = $2 while $text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g;
}

for my $path (@files) {
    my $text = slurp($path);
    my $old = $text;
    if ($path =~ m{/values[^/]*/}) {
        $text =~ s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        $text =~ s/[ \t]*<macro name="[^"]+">[^<]*<\/macro>\n?//g;
        $text =~ s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
        $text =~ s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{$1 . styleable($2) . $3}gse;
    } else {
        $text =~ s/"\@id\//"\@+id\//g;
    }
    1 while $text =~ s/\@macro\/([A-Za-z0-9_]+)/exists $macro{$1} ? $macro{$1} : die "$path: macro $1"/e;
    next if $text eq $old;
    open(my $out, '>', $path) or die "$path: $!";
    print $out $text;
    close($out);
}

sub styleable {
    my ($body) = @_;
    my %seen;
    $body =~ s{<attr\b([^>]*?)(/?)>}{
        my ($attrs, $close) = ($1, $2);
        my ($name) = $attrs =~ /name="([^"]+)"/;
        if ($seen{$name}++) { "<!-- repeated $name -->" }
        else { $attrs =~ s/\s*format="[^"]*"// if $name =~ /^android:/; "<attr$attrs$close>" }
    }ge;
    return $body;
}
