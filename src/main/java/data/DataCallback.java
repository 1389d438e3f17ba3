package data;

import blocks.DataBlock;

/**
 * Callback receiving a data block for an address.
 */
public interface DataCallback {

	/**
	 * Gets the address together with the block read for it.
	 */
	void onResult(final String address, final DataBlock block);
}
