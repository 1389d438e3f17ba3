package blocks;

/** The block DataCallback gets for an address; its callers read no member of it. */
public interface DataBlock {}
