/*
 * Picks the background drawable that best fits a screen size from three tables: a plain set, a
 * Europa set and an Ondine set. Each table maps a width to rows of {height, drawable id}.
 * getBestResource looks up the rows for the exact width and then chooses among their heights. The
 * three public getters differ only in the table and the fallback drawable they pass in.
 */
package it.rvs.sixti.utils;

import android.util.SparseArray;

import it.rvs.sixti.R;

public class BackgroundMapper {
	
	/**
	 * Keyed by exact pixel width. Each row is a two-element {height, drawable} pair, and within a
	 * width the rows are listed in rising height.
	 */
	private static SparseArray<int[][]> bgMap = new SparseArray<int[][]>();
	private static SparseArray<int[][]> bgEuropaMap;
	private static SparseArray<int[][]> bgOndineMap;
	
	static {
		bgMap.put(1080, new int[][]{new int[]{1920, R.drawable.bg_1080x1920},});
		bgMap.put(1536, new int[][]{new int[]{2048, R.drawable.bg_1536x2048}, new int[]{2560, R.drawable.bg_1536x2560},});
		bgMap.put(1152, new int[][]{new int[]{1536, R.drawable.bg_1152x1536}, new int[]{1920, R.drawable.bg_1152x1920},});
		bgMap.put(800, new int[][]{new int[]{1280, R.drawable.bg_800x1280},});
		bgMap.put(768, new int[][]{new int[]{1024, R.drawable.bg_768x1024}, new int[]{1280, R.drawable.bg_768x1280},});
		bgMap.put(600, new int[][]{new int[]{960, R.drawable.bg_640x960}, new int[]{1024, R.drawable.bg_600x1024},});
		bgMap.put(480, new int[][]{new int[]{640, R.drawable.bg_480x640}, new int[]{800, R.drawable.bg_480x800}, new int[]{854, R.drawable.bg_480x854},});
		bgMap.put(320, new int[][]{new int[]{480, R.drawable.bg_320x480},});
		bgMap.put(240, new int[][]{new int[]{320, R.drawable.bg_240x320}, new int[]{400, R.drawable.bg_240x400}, new int[]{432, R.drawable.bg_240x432},});
		
		// The Europa and Ondine tables have no rows for widths 320 and 240, so those widths get
		// the default drawable passed by their getters.
		bgEuropaMap = new SparseArray<int[][]>();
		bgEuropaMap.put(1080, new int[][]{new int[]{1920, R.drawable.bg_europa_1080x1920},});
		bgEuropaMap.put(1536, new int[][]{new int[]{2048, R.drawable.bg_europa_1536x2048}, new int[]{2560, R.drawable.bg_europa_1536x2560},});
		bgEuropaMap.put(1152, new int[][]{new int[]{1536, R.drawable.bg_europa_1152x1536}, new int[]{1920, R.drawable.bg_europa_1152x1920},});
		bgEuropaMap.put(800, new int[][]{new int[]{1280, R.drawable.bg_europa_800x1280},});
		bgEuropaMap.put(768, new int[][]{new int[]{1024, R.drawable.bg_europa_768x1024}, new int[]{1280, R.drawable.bg_europa_768x1280},});
		bgEuropaMap.put(600, new int[][]{new int[]{960, R.drawable.bg_europa_640x960}, new int[]{1024, R.drawable.bg_europa_600x1024},});
		bgEuropaMap.put(480, new int[][]{new int[]{640, R.drawable.bg_europa_480x640}, new int[]{800, R.drawable.bg_europa_480x800}, new int[]{854, R.drawable.bg_europa_480x854},});
		
		bgOndineMap = new SparseArray<int[][]>();
		bgOndineMap.put(1080, new int[][]{new int[]{1920, R.drawable.bg_ondine_1080x1920},});
		bgOndineMap.put(1536, new int[][]{new int[]{2048, R.drawable.bg_ondine_1536x2048}, new int[]{2560, R.drawable.bg_ondine_1536x2560},});
		bgOndineMap.put(1152, new int[][]{new int[]{1536, R.drawable.bg_ondine_1152x1536}, new int[]{1920, R.drawable.bg_ondine_1152x1920},});
		bgOndineMap.put(800, new int[][]{new int[]{1280, R.drawable.bg_ondine_800x1280},});
		bgOndineMap.put(768, new int[][]{new int[]{1024, R.drawable.bg_ondine_768x1024}, new int[]{1280, R.drawable.bg_ondine_768x1280},});
		bgOndineMap.put(600, new int[][]{new int[]{960, R.drawable.bg_ondine_640x960}, new int[]{1024, R.drawable.bg_ondine_600x1024},});
		bgOndineMap.put(480, new int[][]{new int[]{640, R.drawable.bg_ondine_480x640}, new int[]{800, R.drawable.bg_ondine_480x800}, new int[]{854, R.drawable.bg_ondine_480x854},});
    }
	
	/**
	 * Returns def when no row exists for the exact width w. Otherwise the rules apply in order: an
	 * exact height match wins; next, the pairs are scanned from the last and the first one tall
	 * enough for h is taken; if none qualifies, the first pair's drawable is used.
	 */
	public static int getBestResource(SparseArray<int[][]> map, int w, int h, int def) {
		int identifier = def;
		int[][] res = map.get(w);
		if (res != null) {
			for (int[] ii : res) {
				// Pairs whose length is not two are skipped by each pass.
				if (ii.length == 2 && ii[0] == h) {
					return ii[1];
				}
			}
			// Because the scan starts from the tallest pair, it returns the tallest listed height
			// that is at least h. For example, width 480 with h=700 has no exact match, checks 854
			// first and returns the 480x854 drawable.
			for (int ii = res.length - 1; ii >= 0; ii--) {
				int[] jj = res[ii];
				if (jj.length == 2 && h <= jj[0]) {
					return jj[1];
				}
			}
			// Reached only when h is taller than every listed height. For example, width 480 with
			// h=900 fails 854, 800 and 640 and falls back to the 480x640 drawable; an empty row
			// array keeps def.
			if (res.length > 0 && res[0].length == 2) {
				identifier = res[0][1];
			}
			return identifier;
		}
		return identifier;
	}
	
	public static int getBestBg(int w, int h) {
		return getBestResource(bgMap, w, h, R.drawable.bg);
	}

	public static int getBestBgOndine(int w, int h) {
		return getBestResource(bgOndineMap, w, h, R.drawable.bg_ondine);
	}

	public static int getBestBgEuropa(int w, int h) {
		return getBestResource(bgEuropaMap, w, h, R.drawable.bg_europa);
	}
	
}
