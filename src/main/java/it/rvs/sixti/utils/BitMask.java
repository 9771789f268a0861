package it.rvs.sixti.utils;

import java.util.Locale;

public class BitMask implements Cloneable {

	private int bitmask = 0;
	/**
	 * Keeps the constructor value; the flag methods and setBitmask never change it.
	 */
	private int originalMask;
	
	public BitMask(int initialBitmask) {
		bitmask = initialBitmask;
		originalMask = initialBitmask;
	}
	
	/**
	 * @return the originalMask
	 */
	public int getOriginalMask() {
		return originalMask;
	}
	
	/**
	 * @return the bitmask
	 */
	public int getBitmask() {
		return bitmask;
	}
	
	/**
	 * Verify if any of the flags is included into the bitmask
	 * @param flags
	 * @return true if at least one flag is included
	 */
	public boolean hasAFlag(int...flags) {
		// Null or no flags give false, even though hasFlag(0) alone would be true.
		if (flags == null || flags.length <= 0) {
			return false;
		}
		for (int flag : flags) {
			if (hasFlag(flag)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasFlag(int flag) {
		// True only when every bit of flag is set, so a multi-bit flag needs all its bits and flag
		// 0 always matches.
		return ((bitmask & flag) == flag);
	}

	public BitMask addFlag(int flag) {
		bitmask = bitmask | flag;
		return this;
	}

	public BitMask toggleFlag(int flag) {
		bitmask = bitmask ^ flag;
		return this;
	}

	public BitMask removeFlag(int flag) {
		bitmask = bitmask & ~flag;
		return this;
	}
	
	public BitMask setBitmask(int bitmask) {
		this.bitmask = bitmask;
		return this;
	}
	
	@Override
	public BitMask clone() {
		// The copy's original mask becomes the current bitmask, not this instance's originalMask.
		return new BitMask(bitmask);
	}
	
	@Override
	public String toString() {
		return String.format(Locale.ITALIAN, "%d", bitmask);
	}

}
