// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuCreator), which no registry here
// serves. Called once for each row the list builds, to fill that row's menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
