package download;

public class SourceRelay implements Source {
    private r6.c_2<Source> subject = r6.c_2.w();

    /**
     * Returns without emitting when subject.x() is true; otherwise emits the source and completes.
     */
    public void forward(Source source) {
        if (subject.x()) {
            return;
        }

        subject.d(source);
        subject.onComplete();
    }


}
