package androidx.i;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class o {

    /**
     * 默认转换
     */
    private static m b = new b();

    /**
     * 每个线程正在运行的转换
     */
    private static ThreadLocal<WeakReference<androidx.c.a_2<ViewGroup, ArrayList<m>>>> c =
            new ThreadLocal<>();

    /**
     * 等待开始转换的ViewGroup
     */
    static ArrayList<ViewGroup> a = new ArrayList<>();

    /**
     * 返回所有正在运行的转换
     *
     * @return 一个ViewGroup -> 一个转换列表映射
     */
    static androidx.c.a_2<ViewGroup, ArrayList<m>> a() {
        // Each thread keeps its own map, held only through a WeakReference. Once the map is
        // collected, the next call caches a new empty one, so callers must not expect entries to
        // outlive their own references.
        androidx.c.a_2<ViewGroup, ArrayList<m>> runningTransitions;
        WeakReference<androidx.c.a_2<ViewGroup, ArrayList<m>>> runningTransitionsWeakRef =
                c.get();
        if (runningTransitionsWeakRef != null) {
            runningTransitions = runningTransitionsWeakRef.get();
            if (runningTransitions != null) {
                return runningTransitions;
            }
        }
        runningTransitions = new androidx.c.a_2<>();
        runningTransitionsWeakRef = new WeakReference<>(runningTransitions);
        c.set(runningTransitionsWeakRef);
        return runningTransitions;
    }

    /**
     * 在sceneRoot下一次绘制前开始延迟转换。
     *
     * @param sceneRoot The root of the View hierarchy to run the transition on.
     * @param transition The transition to apply. If null, the default
     *                   transition is used.
     */
    public static void a(ViewGroup sceneRoot, m transition) {
        // A sceneRoot already waiting is ignored, so repeated calls before the next draw register
        // no second listener. Nothing happens when androidx.core.h.r.y(sceneRoot) is false.
        if (a.contains(sceneRoot) || !androidx.core.h.r.y(sceneRoot)) {
            return;
        }
        // Must be queued before the listener exists, because onPreDraw goes on only if it can
        // remove sceneRoot from this list.
        a.add(sceneRoot);
        if (transition == null) {
            transition = b;
        }
        // The object returned by o() is what is used from here on, not the caller's instance or
        // the shared default b.
        final m transitionClone = transition.o();

        c(sceneRoot, transitionClone);
        l.a(sceneRoot, null);

        b(sceneRoot, transitionClone);
    }

    /**
     * 在sceneRoot上注册监听，在下一次绘制前开始转换。
     *
     * @param sceneRoot  The root of the View hierarchy to run the transition on.
     * @param transition The transition to play. Nothing happens if null.
     */
    private static void b(final ViewGroup sceneRoot, final m transition) {
        if (transition != null && sceneRoot != null) {
            a_2 listener = new a_2(transition, sceneRoot);
            // 从窗口分离时移除
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    static private void c(ViewGroup sceneRoot, m transition) {
        // Every transition already recorded for sceneRoot gets d(sceneRoot) before the new
        // transition's a(sceneRoot, true).
        ArrayList<m> runningTransitions = a().get(sceneRoot);
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (m runningTransition : runningTransitions) {
                runningTransition.d(sceneRoot);
            }
        }
        if (transition != null) {
            transition.a(sceneRoot, true);
        }

        l scene = l.a(sceneRoot);
        if (scene != null) {
            scene.a();
        }
    }

    /**
     * One-shot listener. Whichever of onPreDraw or detach fires first unregisters both callbacks.
     */
    private static class a_2 implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

        m a;
        ViewGroup b;

        a_2(m trans, ViewGroup parent) {
            a = trans;
            b = parent;
        }

        private void a() {
            b.getViewTreeObserver().removeOnPreDrawListener(this);
            b.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            a();

            // sceneRoot不在等待队列中时不开始转换
            if (!o.a.remove(b)) {
                // Returns true so the frame still draws when sceneRoot was no longer waiting, for
                // example after a detach.
                return true;
            }
            // 获取所正在运行的transition，key为ViewGroup，value为ArrayList<m>
            final androidx.c.a_2<ViewGroup, ArrayList<m>> runningTransitions = o.a();

            ArrayList<m> currentTransitions = runningTransitions.get(b);
            ArrayList<m> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                runningTransitions.put(b, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // Snapshot taken before a is added, because the live list changes through the add
                // below and through the end callback's remove.
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            // 添加当前Transition 对象
            currentTransitions.add(a);

            // The map captured here belongs to the thread that ran onPreDraw. The entry for b is
            // looked up again when the callback fires.
            a.a(new n() {
                @Override
                public void a(m transition) {
                    // 从正在运行的列表中移除
                    runningTransitions.get(a_2.this.b).remove(transition);
                }
            });

            a.a(b, false);
            if (previousRunningTransitions != null) {
                for (m runningTransition : previousRunningTransitions) {
                    runningTransition.e(b);
                }
            }
            a.a(b);

            return true;
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // On detach the root leaves the waiting list, every recorded transition for b gets
            // e(b), and this listener's own transition gets a(true).
            a();
            o.a.remove(b);

            ArrayList<m> currentTransitions = o.a().get(b);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                for (m transition : currentTransitions) {
                    transition.e(b);
                }
            }
            a.a(true);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }
    }

}
