package app.gfy;

import reactive.ReactiveSubject;

public class ResultRelay implements AppStrings {
	/**
	 * Created once per relay, so a relay carries at most one result.
	 */
	private ReactiveSubject<AppStrings> subject;

	public ResultRelay() {
		this.subject = ReactiveSubject.create();
	}

	// Emits a single result and completes; later calls are ignored.
	public void publish(AppStrings result) {
		if (subject.isCompleted()) {
			return;
		}
		subject.onNext(result);
		subject.onComplete();
	}
}
