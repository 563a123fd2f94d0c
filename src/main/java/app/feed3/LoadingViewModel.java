/*
 * Holds a loading flag as LiveData, with no value until the first setLoading. setLoading posts, so
 * it can be called off the main thread, and observers see only the latest value once it reaches
 * the main thread.
 */
package app.feed3;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class LoadingViewModel extends AndroidViewModel {
    private MutableLiveData<Boolean> loadingData = new MutableLiveData<>();
    public LoadingViewModel(Application application) {
        super(application);
    }
    public LiveData<Boolean> getLoading() {
        return loadingData;
    }
    public void setLoading(boolean b) {
        loadingData.postValue(b);
    }
}
