/*
 * Creates ErrorDialogViewModel instances, which need no dependencies, so one shared factory serves
 * every caller.
 */
package selvalix.common.ui.viewmodel;

import dagger.internal.Factory;

public final class ErrorDialogViewModel_Factory implements Factory<ErrorDialogViewModel> {
  /**
   * create always returns this single instance, while get builds a new view model each time.
   */
  private static final ErrorDialogViewModel_Factory INSTANCE = new ErrorDialogViewModel_Factory();

  @Override
  public ErrorDialogViewModel get() {
    return newInstance();
  }

  public static ErrorDialogViewModel_Factory create() {
    return INSTANCE;
  }

  public static ErrorDialogViewModel newInstance() {
    return new ErrorDialogViewModel();
  }
}
