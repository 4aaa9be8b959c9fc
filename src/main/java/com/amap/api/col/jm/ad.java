/*
 * Turns raw touch events for a map view into gesture callbacks. a(MotionEvent) tracks the highest
 * pointer count and some touch flags, sends down and up to the public AMapGestureListener d, and
 * then feeds the event to a GestureDetector whose inner listener reports fling, scroll, long
 * press, double tap and single tap. Long press and single tap go out only when the gesture has not
 * used more than one pointer since the last reset. The shared flag k tracks a one-finger
 * double-tap drag.
 */
package com.amap.api.col.jm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.amap.api.maps.AMapGestureListener;

public final class ad {
    ae a;
    private ac n;
    GestureDetector c;
    Context b;
    private boolean e = false;
    private int f = 0;
    private int g = 0;
    private int h = 0;
    private int i = 0;
    private int j = 0;
    private boolean k = false;
    private boolean l = false;
    private boolean m = true;
    /**
     * Main-looper handler given to the GestureDetector, so its delayed messages, such as long
     * press and single-tap confirmation, run on the main thread.
     */
    private Handler o = new Handler(Looper.getMainLooper());

    public AMapGestureListener d;

    public ad(ae view, Context context) {
        this.b = context;
        this.a = view;
        a gl = new a();
        this.c = new GestureDetector(this.b, gl, this.o);
        this.c.setOnDoubleTapListener(gl);
    }

    /**
     * j only grows in a(MotionEvent), so without this reset one earlier two-finger touch keeps
     * long press and single tap blocked.
     */
    public final void a() {
        this.f = 0;
        this.g = 0;
        this.h = 0;
        this.i = 0;
        this.j = 0;
    }

    public final boolean a(MotionEvent event) {
        // j keeps the largest pointer count seen since the last reset.
        if (this.j < event.getPointerCount()) {
            this.j = event.getPointerCount();
        }

        // 255 masks off the pointer index, and 0 is ACTION_DOWN, which starts a new touch.
        if ((event.getAction() & 255) == 0) {
            this.l = false;
            this.m = false;
        }

        // 6 is ACTION_POINTER_UP for the first pointer. The raw action is compared, so the same
        // action for other pointer indices does not match.
        if (event.getAction() == 6 && event.getPointerCount() > 0) {
            this.l = true;
        }

        // A double-tap drag is abandoned once a second finger has joined.
        if (this.k && this.j >= 2) {
            this.k = false;
        }

        try {
            int[] location = new int[]{0, 0};
            if (this.a != null && this.a.f() != null) {
                this.a.f().getLocationOnScreen(location);
            }
            if (this.d != null) {
                if (event.getAction() == 0) {
                    this.d.onDown(event.getX(), event.getY());
                } else if (event.getAction() == 1) {
                    this.d.onUp(event.getX(), event.getY());
                }
            }
            return this.c.onTouchEvent(event);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public final void a(ac handler) {
        this.n = handler;
    }

    /**
     * Inner d is the pointer count seen during a double tap, a is the Y anchor, and b is the time
     * of the second down. They are separate from the outer fields with the same letters.
     */
    private final class a implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
        private int d;
        float a;
        long b;

        private a() {
            this.a = 0.0F;
            this.d = 0;
            this.b = 0;
        }

        @Override
        public final boolean onDown(MotionEvent event) {
            ad.this.k = false;
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (ad.this.d != null) {
                ad.this.d.onFling(velocityX, velocityY);
            }
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent event) {
            // Only single-pointer gestures reach the handler n and the listener.
            if (ad.this.j == 1) {
                if (ad.this.n != null) {
                    ad.this.n.c(event);
                }
                if (ad.this.d != null) {
                    ad.this.d.onLongPress(event.getX(), event.getY());
                    return;
                }
            }
        }

        @Override
        public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            if (ad.this.d != null) {
                ad.this.d.onScroll(distanceX, distanceY);
            }
            return false;
        }

        @Override
        public final void onShowPress(MotionEvent event) {
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent event) {
            // Long press stays off for the rest of the double tap and is turned back on when it
            // ends with up or cancel.
            ad.this.c.setIsLongpressEnabled(false);
            this.d = event.getPointerCount();
            if (ad.this.d != null) {
                ad.this.d.onDoubleTap(event.getX(), event.getY());
            }

            return false;
        }

        @Override
        public final boolean onDoubleTapEvent(MotionEvent event) {
            long duration;
            if (this.d < event.getPointerCount()) {
                this.d = event.getPointerCount();
            }

            duration = 0;
            int code = event.getAction() & 255;
            boolean result = true;
            // Example: a second tap is held and moved 25px, which sets k and moves the anchor. A
            // release 300ms after its down clears k and returns true. A release after 150ms, or
            // one with no movement, returns false.
            if (this.d == 1) {
                if (code == 0) {
                    this.a = event.getY();
                    this.b = SystemClock.uptimeMillis();
                } else if (code == 2) {
                    ad.this.k = true;
                    float gapY = Math.abs(this.a - event.getY());
                    if (gapY >= 20.0F) {
                        this.a = event.getY();
                    }
                } else {
                    ad.this.c.setIsLongpressEnabled(true);
                    if (code == 1) {
                        duration = SystemClock.uptimeMillis() - this.b;
                        if (ad.this.k && duration >= 200L) {
                            ad.this.k = false;
                        } else {
                            result = false;
                        }
                    } else {
                        ad.this.k = false;
                    }
                }
            } else {
                result = false;
            }

            return result;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent event) {
            // A tap is confirmed only for single-pointer gestures. A failure in the listener is
            // caught, so n still decides the return value.
            if (ad.this.j == 1) {
                if (ad.this.d != null) {
                    try {
                        ad.this.d.onSingleTap(event.getX(), event.getY());
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }

                return ad.this.n.b(event);
            } else {
                return false;
            }
        }
    }
}
