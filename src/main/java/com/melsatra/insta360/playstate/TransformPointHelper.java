package com.melsatra.insta360.playstate;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the view at any time of a video from its play states, in time order.
 */
public class TransformPointHelper {

    private List<PlayState> states = new ArrayList<>();

    public void setStateList(List<PlayState> states) {
        this.states = new ArrayList<>(states);
    }

    /**
     * The view at timeMs, each value linear between the states before and after it. Before the
     * first state the first one holds and after the last the last one, so there is always a view
     * unless there are no states (null).
     */
    public StatePoint getTransformPointForced(long timeMs) {
        if (states.isEmpty()) {
            return null;
        }
        PlayState first = states.get(0);
        if (timeMs <= first.getTimeMs()) {
            return first.getPoint();
        }
        for (int i = 1; i < states.size(); i++) {
            PlayState after = states.get(i);
            if (timeMs <= after.getTimeMs()) {
                PlayState before = states.get(i - 1);
                double t = (double) (timeMs - before.getTimeMs()) / (after.getTimeMs() - before.getTimeMs());
                StatePoint a = before.getPoint();
                StatePoint b = after.getPoint();
                return new StatePoint(
                        a.getFov() + (b.getFov() - a.getFov()) * t,
                        a.getDistance() + (b.getDistance() - a.getDistance()) * t,
                        a.getYaw() + (b.getYaw() - a.getYaw()) * t,
                        a.getPitch() + (b.getPitch() - a.getPitch()) * t,
                        a.getRoll() + (b.getRoll() - a.getRoll()) * t);
            }
        }
        return states.get(states.size() - 1).getPoint();
    }

    public void clear() {
        states.clear();
    }
}
