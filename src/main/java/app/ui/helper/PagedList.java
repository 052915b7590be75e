/*
 * Cycles through a list: index starts at -1, and each next call advances it and wraps to 0 past
 * the end, so three items give 0, 1, 2, 0; next needs a non-null, non-empty list.
 */
package app.ui.helper;

import java.util.ArrayList;

public class PagedList<T> {
    ArrayList<T> items;
    int index = -1 ;
    public PagedList(ArrayList<T> items) {
       this.items  = items;
    }

    public  int getIndex() {

        return index;
    }

    public int size() {
        if(items ==  null ){
            return 0;
        }
        return items.size();
    }

    public T next() {
        int size = items.size();
        int nextIndex = (index + 1 > size - 1) ? 0 : index + 1;
        index = nextIndex;
        return items.get(nextIndex);
    }

    public boolean isEmpty() {
        if(items == null ){
            return true;
        }
        return items.size() == 0;
    }
}
