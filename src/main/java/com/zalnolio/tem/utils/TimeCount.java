/*
 * Counts down on a button: while the timer runs, the button can't be clicked and shows the seconds
 * left; when it finishes, the button shows a retry label and can be clicked again. setButton must
 * be called before start, since both callbacks use the button.
 */
package com.zalnolio.tem.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

public class TimeCount extends CountDownTimer{
    private Button button;

    public TimeCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setButton(View view){
        button = (Button) view;
    }

    @Override
    public void onFinish() {
        button.setText("重新验证");
        button.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Integer division drops the fraction, so 59,500 ms left shows as 59 seconds.
        button.setText(millisUntilFinished / 1000 + "秒");
    }
}
