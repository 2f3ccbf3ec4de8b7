// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (not served by the registry): only what this app calls.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
