/*
 * Shows a sequence of dialogs, float-view dialog configs and Runnables one after another. enqueue
 * appends items and links each to its predecessor; showNext takes the head and shows or runs it.
 * The link on that item calls showNext again when it is dismissed or finishes, until the queue is
 * empty.
 */
package com.veltevio.spirit.util;

import android.content.Context;
import android.content.DialogInterface;

import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.spirit.widget.dialog.DialogBuilder;
import com.veltevio.spirit.widget.dialog.DialogUtils;

import java.util.ArrayDeque;
import java.util.Deque;

public class DialogQueue {

    private Context context;
    /**
     * Holds DialogBuilder, Runnable and FloatViewConfig.DialogConfig items, head first.
     */
    private Deque queue;

    public DialogQueue(Context context) {
        this.context = context;
        queue = new ArrayDeque();
    }

    /**
     * Nothing is shown here; the caller starts the chain with next(). Each item is linked to the
     * one before it: the last item's dismiss hook, or a Runnable's wrapper, shows the next.
     */
    public DialogQueue enqueue(Object dialogObject){
        // When the tail is none of the three types, the new item is not added at all; an item
        // enqueued after the queue has drained has no predecessor to trigger it, so next() must be
        // called again.
        if (!queue.isEmpty()) {
            if (queue.peekLast() instanceof DialogBuilder) {
                ((DialogBuilder) queue.peekLast()).dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showNext();
                    }
                };
                queue.offer(dialogObject);
            } else if (queue.peekLast() instanceof Runnable) {
                // The tail Runnable is replaced by a wrapper in the same tail position, so order
                // is kept: enqueue builder A, runnable B, builder C, then next() shows A, its
                // dismiss runs wrapped B, which then shows C.
                final Runnable runnable = (Runnable) queue.pollLast();
                queue.offer(new Runnable(){
                    @Override
                    public void run() {
                        runnable.run();
                        showNext();
                    }
                });
                queue.offer(dialogObject);
            } else if (queue.peekLast() instanceof FloatViewConfig.DialogConfig) {
                ((FloatViewConfig.DialogConfig) queue.peekLast()).dismissListener = new FloatViewConfig.DialogConfig.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        showNext();
                    }
                };
                queue.offer(dialogObject);
            }
        } else {
            queue.offer(dialogObject);
        }

        return this;
    }

    public void next(){
        showNext();
    }

    public void showNext(){
        if (!queue.isEmpty()) {
            // The last item has no link, so the chain stops after it; an empty queue does nothing.
            Object object = queue.poll();
            if (object instanceof DialogBuilder){
                DialogUtils.showDialog(context, (DialogBuilder)object);
            }else if (object instanceof Runnable){
                ((Runnable) object).run();
            }else if (object instanceof FloatViewConfig.DialogConfig){
                // Float-view configs are handed to ActionReporter instead of being shown with the
                // stored context.
                ActionReporter.getInstance().show(100001 , (FloatViewConfig.DialogConfig)object);
            }
        }

    }
}
