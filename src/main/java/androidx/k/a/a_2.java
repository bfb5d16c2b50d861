package androidx.k.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * The ViewGroup overloads forward to the deprecated View overloads. A subclass must override one
 * form of page creation and removal, or UnsupportedOperationException is thrown.
 */
public abstract class a_2 {

    private final DataSetObservable a = new DataSetObservable();
    private DataSetObserver b;

    public abstract int b();

    /**
     * 创建页面
     *
     * @param container 应该容纳页面的容器
     * @param position  该页面新创建的索引
     */
    public Object a(ViewGroup container, int position) {
        return a((View) container, position);
    }

    /**
     * 销毁页面
     *
     * @param container 容纳页面的ViewGroup
     * @param position  要销毁的View的位置
     * @param object    由{@link #a(ViewGroup, int)}返回的对象
     */
    public void a(ViewGroup container, int position, Object object) {
        a((View) container, position, object);
    }

    public abstract boolean a(View view, Object object);

    public int a(Object object) {
        // By default every object maps to -1.
        return -1;
    }

    public void c() {
        synchronized (this) {
            // The single extra observer b is notified under the lock, then all registered
            // observers are notified outside it.
            if (b != null) {
                b.onChanged();
            }
        }
        a.notifyChanged();
    }

    @Deprecated
    public void a(View container) {
    }

    @Deprecated
    public Object a(View container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    @Deprecated
    public void a(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    @Deprecated
    public void b(View container) {
    }

    @Deprecated
    public void b(View container, int position, Object object) {
    }

    public void a(ViewGroup container) {
        a((View) container);
    }

    public void b(ViewGroup container) {
        b((View) container);
    }

    public void b(ViewGroup container, int position, Object object) {
        b((View) container, position, object);
    }

    public CharSequence c(int position) {
        return null;
    }

    public float d(int position) {
        // By default every position returns 1.
        return 1.f;
    }

    public Parcelable a() {
        return null;
    }

    public void a(Parcelable state, ClassLoader loader) {
    }

    /**
     * 注册数据的变化监听
     */
    public void a(DataSetObserver observer) {
        a.registerObserver(observer);
    }

    /**
     * 注销上面的监听
     */
    public void b(DataSetObserver observer) {
        a.unregisterObserver(observer);
    }

    /**
     * 设置数据变化时额外通知的观察者
     */
    void c(DataSetObserver observer) {
        // Holds only one extra observer. A new call replaces the previous one, and null clears it.
        synchronized (this) {
            b = observer;
        }
    }
}
