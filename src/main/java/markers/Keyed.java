package markers;

/** Marker type of the collection bases in collect/ (no members). */
public interface Keyed {}
