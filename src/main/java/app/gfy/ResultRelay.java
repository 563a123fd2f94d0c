package app.gfy;

import io.reactivex.subjects.PublishSubject;

public class ResultRelay implements AppStrings {
	/**
	 * Created once per relay, so a relay carries at most one result.
	 */
	private PublishSubject<AppStrings> subject;

	public ResultRelay() {
		this.subject = PublishSubject.create();
	}

	// Emits a single result and completes; later calls are ignored.
	public void publish(AppStrings result) {
		if (subject.hasComplete()) {
			return;
		}
		subject.onNext(result);
		subject.onComplete();
	}
}
