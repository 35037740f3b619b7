/*
 * Holds a one-thread executor, a TvGuideFetcher obtained through getInstance at construction, a
 * last-update time starting at zero and a pending list.
 */
package com.example.lanmeiiptv.loader;

import com.obrolix.TvGuideFetcher;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoaderState {

	private ExecutorService executor = Executors.newFixedThreadPool(1);
	private TvGuideFetcher guideFetcher = null;
	private long lastUpdate = 0L;

	private List pending = null;

	public LoaderState() {
		guideFetcher = TvGuideFetcher.getInstance();
	}

}
