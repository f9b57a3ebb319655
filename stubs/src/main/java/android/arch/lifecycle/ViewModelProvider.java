/*
 * Stand-in for android.arch.lifecycle:viewmodel's ViewModelProvider, which no registry serves. It
 * hands out one view model per class per store, made by the given factory.
 */
package android.arch.lifecycle;

import android.app.Application;

public class ViewModelProvider {

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore mStore;
    private final Factory mFactory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        mStore = store;
        mFactory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Unlike the library, the key is the bare class name, and a model replaced at this key
        // gets no onCleared call.
        String key = modelClass.getName();
        ViewModel model = mStore.mModels.get(key);
        if (!modelClass.isInstance(model)) {
            model = mFactory.create(modelClass);
            mStore.mModels.put(key, model);
        }
        return (T) model;
    }

    /**
     * Makes AndroidViewModel subclasses through their (Application) constructor.
     */
    public static class AndroidViewModelFactory implements Factory {

        private static AndroidViewModelFactory sInstance;

        private final Application mApplication;

        public static AndroidViewModelFactory getInstance(Application application) {
            if (sInstance == null || sInstance.mApplication != application) {
                sInstance = new AndroidViewModelFactory(application);
            }
            return sInstance;
        }

        public AndroidViewModelFactory(Application application) {
            mApplication = application;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                // The library builds classes that are not AndroidViewModel subclasses with their
                // no-argument constructor; this stub throws for them.
                return modelClass.getConstructor(Application.class).newInstance(mApplication);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }
}
