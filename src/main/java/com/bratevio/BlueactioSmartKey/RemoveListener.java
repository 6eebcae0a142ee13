package com.bratevio.BlueactioSmartKey;

/**
 * Callers pass the position of the item to remove.
 */
public interface RemoveListener {
    /**
     * Notifica la posicion del elemento que se debe eliminar.
     */
    void onRemove(int which);
}
