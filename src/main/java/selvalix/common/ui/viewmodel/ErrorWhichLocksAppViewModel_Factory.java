/*
 * Creates ErrorWhichLocksAppViewModel instances; having no dependencies, it keeps one shared,
 * stateless factory.
 */
package selvalix.common.ui.viewmodel;

import dagger.internal.Factory;

public final class ErrorWhichLocksAppViewModel_Factory implements Factory<ErrorWhichLocksAppViewModel> {
  /**
   * Returned by every create call; get and newInstance still produce a fresh view model per call.
   */
  private static final ErrorWhichLocksAppViewModel_Factory INSTANCE = new ErrorWhichLocksAppViewModel_Factory();

  @Override
  public ErrorWhichLocksAppViewModel get() {
    return newInstance();
  }

  public static ErrorWhichLocksAppViewModel_Factory create() {
    return INSTANCE;
  }

  public static ErrorWhichLocksAppViewModel newInstance() {
    return new ErrorWhichLocksAppViewModel();
  }
}
