package app.gfy;

import download.Source;
import io.reactivex.subjects.PublishSubject;

public class ResultRelay implements Source {
	/**
	 * Created once per relay, so a relay carries at most one result.
	 */
	private PublishSubject<Source> subject;

	public ResultRelay() {
		this.subject = PublishSubject.create();
	}

	// Emits a single result and completes; later calls are ignored.
	public void publish(Source result) {
		if (subject.hasComplete()) {
			return;
		}
		subject.onNext(result);
		subject.onComplete();
	}
}
