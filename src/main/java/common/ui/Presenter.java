/*
 * Base class for presenters that drive a PresenterView container and double as an observable
 * string-keyed map. The constructor hands the routes from buildRoutes to a BaseMessageActor
 * delegate, whose onMessage forwards to handleMessage. Views are fetched through the container and
 * cached by id until release, which also clears the message registrations. Click and editor-action
 * listeners dispatch by view id to handlers kept in two SparseArrays, and the lifecycle hooks do
 * nothing unless overridden.
 */
package common.ui;

import android.content.Context;
import android.databinding.ObservableArrayMap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public abstract class Presenter<PresenterContainer extends PresenterView> extends ObservableArrayMap<String, Object> {
	/**
	 * Caches views by id; a null lookup result is stored as null and therefore fetched from the
	 * container again on the next call.
	 */
	private SparseArray<View> viewCache = new SparseArray<>();
	private MessageHost delegate = new BaseMessageActor() {
		@Override
		public boolean onMessage(Message msg) {
			return Presenter.this.handleMessage(msg);
		}
	};

	private final PresenterContainer container;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves all views and picks the handler by view id; ids without a
			// handler are ignored and a throwing handler is logged instead of propagating.
			ViewListener vh = clickHandlers.get(v.getId());

			if (vh != null) {
				try {
					vh.handle(v);
				} catch (Throwable t) {
					Log.e("Presenter", "Click handler failed for view id " + v.getId(), t);
				}
			}
		}
	};

	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			TextViewKeyListener evh = editorHandlers.get(v.getId());

			// Returns true whenever a handler exists, whatever test returns, so the editor action
			// is treated as consumed.
			if (evh == null) {
				return false;
			} else {
				evh.test(v, actionId, event);
				return true;
			}
		}
	};

	private SparseArray<ViewListener> clickHandlers = new SparseArray<>();
	private SparseArray<TextViewKeyListener> editorHandlers = new SparseArray<>();

	/**
	 * Called inside the Presenter constructor, so an override runs before the subclass's field
	 * initializers and constructor body.
	 */
	protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder builder) {
		return builder.getPairs();
	}

	public Presenter(PresenterContainer container) {
		this.container = container;

		delegate.registerListeners(buildRoutes(new MessageRegistryBuilder()));
	}

	@SuppressWarnings("unchecked")
	protected final <T extends View> T findView(int id) {
		View v = viewCache.get(id);

		if (v == null) {
			v = container.$(id);
			viewCache.put(id, v);
		}

		return (T) v;
	}

	protected final Context getContext() {
		return container.getContext();
	}

	protected final PresenterContainer getContainer() {
		return container;
	}

	protected Handler getHandler() {
		return delegate.getHandler();
	}

	protected FragmentManager getFragmentManager() {
		return container.getSupportFragmentManager();
	}

	protected final HeaderViewHolder getHeader() {
		return container.getHeader();
	}

	protected void release() {
		// After release, findView fetches views from the container again.
		viewCache.clear();
		delegate.clearRegistrations();
	}

	protected void onRestoreState(Bundle savedInstanceState) {
	}

	protected void onCreateState(Bundle savedInstanceState) {
	}

	public void onViewStubInflated(ViewStub stub, View inflated) {

	}

	protected boolean handleMessage(Message msg) {
		return false;
	}

	protected void onBind() {

	}

	public int getLayoutId() {
		return -1;
	}

	public Map<String, Object> getExtraParams() {
		return null;
	}

	protected void onShow() {

	}

	protected void onHide() {

	}

	protected void onPauseState() {

	}

	protected void onDestroyState() {

	}
}
