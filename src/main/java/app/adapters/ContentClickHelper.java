/*
 * Static helpers that work out which list index a click refers to and report it to a ClickTracker.
 * The adapter position is used unless it is -1, in which case the view-holder position is used,
 * and a negative result reports nothing. The two methods differ only in the event they send.
 */
package app.adapters;

import com.meltedor.android.models.ContentBean;

import app.event.ClickEvent;
import app.event.ClickTracker;

import java.util.List;

public class ContentClickHelper
{
    public static void dispatchCancelDownload(int viewHolderPos,int adapterPos,List<ContentBean> items,ClickTracker clickTracker){
        int finalPos = adapterPos !=-1 ? adapterPos : viewHolderPos;
        if(finalPos<0){
            return;
        }
        clickTracker.logClickEvent(finalPos, ClickEvent.CANCEL_DOWNLOAD,items.get(finalPos));
    }
    public static void dispatchContentClick(int viewHolderPos,int adapterPos,List<ContentBean> items,ClickTracker clickTracker,String source){
        int finalPos = adapterPos !=-1 ? adapterPos : viewHolderPos;
        if(finalPos<0){
            return;
        }
        clickTracker.logClickEvent(finalPos, ClickEvent.CONTENT_CLICK,items.get(finalPos),source);
    }
}
