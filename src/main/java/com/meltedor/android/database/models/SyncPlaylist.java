/*
 * SyncPlaylist groups three kinds of playlist change in one object: a list of additions, a list of
 * content updates and a single DeletePlaylist for removals.
 */
package com.meltedor.android.database.models;

import java.util.ArrayList;

public class SyncPlaylist {

    /**
     * Unlike add and update, remove holds one object rather than a list.
     */
    private DeletePlaylist remove;
    private ArrayList<PlaylistAdd> add;
    private ArrayList<PlaylistContentUpdate> update;

    public ArrayList<PlaylistAdd> getAdd() {
        return add;
    }

    public DeletePlaylist getRemove() {
        return remove;
    }

    public ArrayList<PlaylistContentUpdate> getUpdate() {
        return update;
    }

    public void setAdd(ArrayList<PlaylistAdd> add) {
        this.add = add;
    }

    public void setRemove(DeletePlaylist remove) {
        this.remove = remove;
    }

    public void setUpdate(ArrayList<PlaylistContentUpdate> update) {
        this.update = update;
    }
}
