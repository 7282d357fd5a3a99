/*
 * Shows a no-network placeholder and requests script info. On success it opens the script purchase
 * screen, posts a SCRIPT_INFO_UPDATE ScriptEvent, and finishes. On failure it returns to the
 * no-network state, where tapping retries the request. The requesting flag stops a second request
 * from starting while one is pending.
 */
package com.veltevio.spirit.module.common.view.activity;

import android.os.Bundle;
import android.view.View;

import com.proto.model.ScriptProto;
import com.veltevio.script.model.ScriptEvent;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.module.StateListener;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.module.script.manager.ScriptInfoRepository;
import com.veltevio.spirit.widget.StateLayout;
import com.veltevio.spirit.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;

public class EmptyNoNetActivity extends BaseLoadingActivity{

    protected TitleBar          titleBar;
    protected StateLayout       stateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_only_no_net);

        titleBar    = (TitleBar) findViewById(R.id.activity_webview_title_bar);
        stateLayout = (StateLayout) findViewById(R.id.activity_webview_state_layout);

        // The back icon goes through onBackPressed() so any back handling in the base class still
        // applies. The close text finishes the activity directly.
        titleBar.setLeftImage(R.drawable.common_icon_title_bar_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmptyNoNetActivity.this.onBackPressed();
            }
        });

        titleBar.setRightTextWithClick(R.string.common_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmptyNoNetActivity.this.finish();
            }
        });

        stateLayout.setStateListener(new StateLayout.StateListener() {
            @Override
            public void onStateChanged(StateLayout.State state) {
                // Only a tap on the no-network state triggers a retry. Other state changes are
                // ignored.
                if(state == StateLayout.State.CLICK_NO_NET){
                    loadScriptInfo();
                }
            }
        });

        // The no-network state is shown first, and loadScriptInfo() then switches straight to
        // loading when a request starts.
        stateLayout.showNoNet();
        loadScriptInfo();
    }

    /**
     * Guards loadScriptInfo() against overlapping requests. It is cleared in every listener
     * callback.
     */
    private boolean requesting                  = false;

    private void loadScriptInfo() {
       if(!requesting){
           requesting = true;

           // Loading is only shown when a new request actually starts. A repeated tap during a
           // pending request changes nothing.
           stateLayout.showLoading();

           ScriptInfoRepository.getInstance().requestScriptInfo(new StateListener() {
                @Override
                public void onEventData(Object o) {
                    handleScriptInfo((ScriptProto.ScriptInfo) o);
                }

                @Override
                public void onEvent() {
                    // Both failure callbacks clear the flag and return to the no-network state, so
                    // the user can tap to retry.
                    requesting = false;
                    stateLayout.showNoNet();
                }

                @Override
                public void onEventCode(int resultCode) {
                    requesting = false;
                    stateLayout.showNoNet();
                }

               public void handleScriptInfo(ScriptProto.ScriptInfo resp){
                    // On success the purchase screen is opened, listeners are told script info
                    // changed, and this screen closes.
                    ViewJumpManager.buyScript(EmptyNoNetActivity.this, true);

                    EventBus.getDefault().post(new ScriptEvent().setState(ScriptEvent.ScriptEventType.SCRIPT_INFO_UPDATE));

                    finish();

                    requesting = false;
                }
           });
       }
    }
}
