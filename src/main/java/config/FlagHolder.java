/*
 * Holds one app-wide LiveData boolean, starting false, for observers.
 */
package config;

import androidx.lifecycle.MutableLiveData;

public final class FlagHolder {

    public static final MutableLiveData<Boolean> flag = new MutableLiveData<>(false);
}
