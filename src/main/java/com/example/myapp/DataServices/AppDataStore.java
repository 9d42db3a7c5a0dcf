package com.example.myapp.DataServices;

/**
 * In-memory store for data that comes with the product catalogue: the decoration backgrounds of
 * the checkout and of the own-profile ("mine") screens. GetProductAsyncRequest sets them from the
 * catalogue reply; null means no decoration.
 */
public class AppDataStore {

    private static volatile AppDataStore instance;

    private volatile String decoCheckoutBackground;
    private volatile String decoMineBackground;

    public static AppDataStore getInstance() {
        if (instance == null) {
            synchronized (AppDataStore.class) {
                if (instance == null) {
                    instance = new AppDataStore();
                }
            }
        }
        return instance;
    }

    public void setDecoCheckoutBackground(String decoCheckoutBackground) {
        this.decoCheckoutBackground = decoCheckoutBackground;
    }

    public void setDecoMineBackground(String decoMineBackground) {
        this.decoMineBackground = decoMineBackground;
    }
}
