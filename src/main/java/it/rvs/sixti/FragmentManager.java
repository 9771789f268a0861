/*
 * Passes the fragment lookup by stack level straight through to Factory.getFragment.
 */
package it.rvs.sixti;

import it.rvs.sixti.fragment.ABaseFragment;
import it.rvs.sixti.utils.Factory;

public class FragmentManager {

	public static ABaseFragment getFragment(int stackLevel) {
		return Factory.getFragment(stackLevel);
	}
}
