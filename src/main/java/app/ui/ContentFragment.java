/*
 * Fragment that hands its view creation and teardown to a FragmentDelegate, passing along the
 * container's context and the fragment arguments.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ve.FragmentDelegate;

public class ContentFragment extends Fragment {
	
	private FragmentDelegate delegate = new FragmentDelegate();

	@Override
	public void onDestroyView() {
		// The delegate runs before super on teardown and after super on creation.
		delegate.onDestroyView();
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		delegate.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return delegate.onCreateView(container.getContext(), inflater, container, savedInstanceState, getArguments());
	}
}
