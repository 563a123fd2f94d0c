/*
 * Receives the editor's content for a DraftTextFetcher, writes it into the fetcher's result slot,
 * then releases the latch.
 */
package app.drafts;

import richeditor.EditorSupport;

class DraftTextCallback implements EditorSupport.EditorCallback {
	final DraftTextFetcher fetcher;

	DraftTextCallback(DraftTextFetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public void onResult(String str) {
		this.fetcher.result[0] = str;
		this.fetcher.latch.countDown();
	}
}
