/*
 * Saved state that wraps a parent state and adds a map of Bundles keyed by String. Writing puts
 * the parent state first, then the entry count, then the keys and the Bundles as two parallel
 * arrays. The private Parcel constructor, reached through CREATOR, reads them back in the same
 * order and rebuilds the map.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    /**
     * Keys must be Strings and values Bundles: writeToParcel casts each entry, so an entry of any
     * other type throws ClassCastException when the state is saved.
     */
    public final SimpleArrayMap states;

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        int n = this.states.size();
        parcel.writeInt(n);
        String[] strings = new String[n];
        Bundle[] bundles = new Bundle[n];
        for (int index = 0; index < n; ++index) {
            strings[index] = (String) this.states.keyAt(index);
            bundles[index] = (Bundle) this.states.valueAt(index);
        }
        parcel.writeStringArray(strings);
        // Index i of the key array pairs with index i of the Bundle array, and the reader depends
        // on that alignment and on the count written first.
        parcel.writeTypedArray(bundles, 0);
    }

    public ExtendableSavedState(Parcelable parcelable) {
        super(parcelable);
        this.states = new SimpleArrayMap();
    }

    private ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        int n = parcel.readInt();
        String[] strings = new String[n];
        // The arrays are sized to n first because readStringArray and readTypedArray fill the
        // array they are given and fail when its length differs from what was written.
        parcel.readStringArray(strings);
        Bundle[] bundles = new Bundle[n];
        parcel.readTypedArray(bundles, Bundle.CREATOR);
        // Entries are put in stored order, so keys read back here match the Bundles at the same
        // index.
        this.states = new SimpleArrayMap(n);
        for (int i = 0; i < n; ++i) {
            this.states.put(strings[i], bundles[i]);
        }
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>(){

    @Override
    public ExtendableSavedState createFromParcel(Parcel parcel) {
        // Without a ClassLoader, the parent state is read with a null loader.
        return new ExtendableSavedState(parcel, null);
    }

    @Override
    public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
        return new ExtendableSavedState(parcel, loader);
    }

    @Override
    public ExtendableSavedState[] newArray(int size) {
        return new ExtendableSavedState[size];
    }

    };

}
