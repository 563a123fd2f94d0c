/*
 * Runs on the main thread to ask the rich editor for its content through the activity's JS bridge;
 * a DraftTextCallback then fills result and counts down latch.
 */
package app.drafts;

import java.util.concurrent.CountDownLatch;

import o.o.joey.Activities.EditorActivity;

import richeditor.RichEditor;

class DraftTextFetcher implements Runnable {
	final RichEditor editor;
	final EditorActivity activity;
	final String[] result;
	final CountDownLatch latch;

	DraftTextFetcher(RichEditor editor, EditorActivity activity, String[] result, CountDownLatch latch) {
		this.editor = editor;
		this.activity = activity;
		this.result = result;
		this.latch = latch;
	}

	@Override
	public void run() {
		this.editor.requestContent(this.activity.getJsBridge(),
				new DraftTextCallback(this));
	}
}
