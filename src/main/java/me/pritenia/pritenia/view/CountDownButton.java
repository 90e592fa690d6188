/*
 * Button that, once startCountDown is called, disables itself and shows a countdown that changes
 * once per second, then restores its original text and re-enables itself. A Timer thread
 * decrements the shared currentTime and posts messages to a Handler, which makes all text and
 * enabled-state changes on the thread that built the view.
 */
package me.pritenia.pritenia.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 有倒计时功能的按钮控件
 */
public class CountDownButton extends Button implements View.OnClickListener {
    /**
     * 存放用户设置的点击事件监听器
     */
    private View.OnClickListener l;
    /**
     * 开始字符
     */
    private String start = "";
    /**
     * 结束字符
     */
    private String end = "秒后重试";
    /**
     * 总倒计时时间
     */
    private int time = 60;
    /**
     * 当前倒计时剩余时间
     */
    private int currentTime = 60;
    /**
     * 标记是否开始计时
     */
    private boolean isStart = false;
    /**
     * Bound to the constructing thread's looper. Message 0 restores the button, and message 1
     * shows start + remaining seconds + end and keeps the button disabled.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    setText(btnText);
                    setEnabled(true);
                    break;
                case 1:
                    setText(start + currentTime + end);
                    if (isEnabled())
                        setEnabled(false);
            }
        }
    };
    /**
     * 实现倒计时的工具
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Text captured from the layout at construction; later setText calls don't change what the
     * countdown restores.
     */
    private String btnText;

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes through super so the button itself receives clicks; the overridden
        // setOnClickListener only stores the caller's listener in l.
        super.setOnClickListener(this);
        btnText = getText().toString();
    }

    /**
     * 将点击事件转交给用户设置的监听器
     */
    @Override
    public void onClick(View v) {
        if (l != null)
            l.onClick(v);
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        // currentTime is not reset here, so restarting during a count continues from the remaining
        // value.
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The schedule delay is 0, so the first tick runs at once: with time 60 the label
                // shows 59 immediately, and the button re-enables on the 60th tick, about 59
                // seconds later.
                currentTime--;
                if (currentTime <= 0) {
                    task.cancel();
                    timer.cancel();
                    task = null;
                    timer = null;
                    handler.sendEmptyMessage(0);
                    currentTime = time;
                }else {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * 结束倒计时并恢复按钮文字
     */
    public void setCountDownOver() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        task = null;
        timer = null;
        setText(btnText);
        setEnabled(true);
        currentTime = time;
    }

    /**
     * 设置倒计时文本, 开始、结束、中间总时间
     */
    public void setCountDownString(String start, String end, int time) {
        this.start = start;
        this.end = end;
        this.time = time;
        this.currentTime = time;
    }

	/* 下面是为了方便给按钮设置点击事件的 */

    /**
     * 设置按钮的点击事件
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.l = l;
    }
}
