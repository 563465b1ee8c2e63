/*
 * Builds an alert dialog that edits a Search object: the query text, the file-type scope, a size
 * filter and a date filter, plus an optional search-in-hierarchy checkbox. Each spinner choice is
 * written into the shared Search as soon as it is picked, so those values stay set even if the
 * dialog is later cancelled. Size and date presets become min/max bounds, where -1 means no bound.
 * CUSTOM opens a second from/to dialog, and its accepted range is stored. The accept button and
 * the keyboard search or Enter key both run confirm, which checks the query, stores it and hands
 * off to the callback given to show.
 */
package app.files2;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.browser.SizeRange;
import app.browser.TimeRange;
import app.common.Action;
import app.common.DateFilter;
import app.common.FileSizeUnit;
import app.common.SearchFileType;
import app.common.SizeFilter;
import app.common.TimeSpan;

import com.torvazo.common.beans.Search;
import com.torvazo.common.comps.TextSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SearchDialog {

   private final Context context;
   private final View view;

   private final LinearLayout scopeLayout;
   private final LinearLayout sizeLayout;
   private final LinearLayout timeLayout;
   private final LinearLayout hierarchyLayout;

   private final EditText inputEdit;
   private final TextSpinner scopeSpinner;
   private final TextSpinner sizeSpinner;
   private final TextSpinner timeSpinner;
   private final CheckBox hierarchyCheck;

   /**
    * Created at the end of the constructor. The editor listener refers to it but only runs after
    * construction has finished.
    */
   private final ExtendedAlertDialog dialog;

   private String title;
   /**
    * Set by show. When non-null, its result becomes confirm's result.
    */
   private Action.BooleanAction onConfirm;
   /**
    * Run by the dialog's cancel action only when it is non-null.
    */
   private Action onDismiss;

   private final Search search;
   /**
    * When true, a blank query gets past the first check in confirm, but the Search must still not
    * be in its default state.
    */
   private boolean allowEmpty;

   public SearchDialog(Context context, Search search) {
      this.context = context;
      this.search = search;
      title = context.getString(StringIds.search);

      view = LayoutInflater.from(context).inflate(LayoutIds.file_search, null);
      scopeLayout = view.findViewById(ViewIds.linearLayoutScope);
      sizeLayout = view.findViewById(ViewIds.linearLayoutSize);
      timeLayout = view.findViewById(ViewIds.linearLayoutTime);
      hierarchyLayout = view.findViewById(ViewIds.linearLayoutSearchInHierarchy);
      inputEdit = view.findViewById(ViewIds.editTextInput);
      scopeSpinner = view.findViewById(ViewIds.spinnerScope);
      sizeSpinner = view.findViewById(ViewIds.spinnerSize);
      timeSpinner = view.findViewById(ViewIds.spinnerTime);
      hierarchyCheck = view.findViewById(ViewIds.checkBoxSearchInHierarchy);

      inputEdit.setText(search.getQuery());
      inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the key-down event counts, so one press together with its release does not
            // confirm twice.
            boolean enterKey = (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            if ((actionId == EditorInfo.IME_ACTION_SEARCH) || enterKey) {
               // Returning true consumes the action even when confirm fails, so the dialog stays
               // open for the user to fix the input.
               if (confirm()) {
                  dialog.dismissSafely();
               }
               return true;
            }
            return false;
         }
      });

      // The spinner is filled from this same array, so a selected position is the index of the
      // chosen enum value.
      final SearchFileType[] scopes = SearchFileType.values();
      setupScopeSpinner(scopeSpinner, scopes, search.getScope());
      scopeSpinner.setOnTextSpinnerItemSelectedListener(new TextSpinner.ItemSelectedListener() {
         @Override
         public void onItemSelected(int position) {
            search.setScope(scopes[position]);
         }
      });

      final SizeFilter[] sizes = SizeFilter.values();
      // The chosen size preset is kept in the Search's sortBy field, and the date preset further
      // down in its order field.
      final List sizeList = setupSizeSpinner(sizeSpinner, sizes, search.getSortBy());

      // Replaces the default chooser so that picking CUSTOM can open the range dialog before the
      // selection changes.
      sizeSpinner.setOnClickListener(new DebouncedClickListener() {
         @Override
         public void onDebouncedClick(View v) {
            TextSpinner.showItemChooser(context, sizeSpinner.getChooserTitle(), sizeList, sizeSpinner.getSelectedIndex(), new Action.Matcher2() {
               // Each preset writes its bounds and then falls to the shared tail below, which
               // stores the filter and moves the selection.
               public boolean test(Integer integer) {
                  SizeFilter filter = sizes[integer];
                  switch (filter) {
                     case ANY:
                        search.setSizeMin(-1L);
                        search.setSizeMax(-1L);
                        break;
                     case GREATER_100_MB:
                        // The min sits one byte above the 10-to-100 MB preset's max, so those two
                        // presets share no bound.
                        search.setSizeMin(FileSizeUnit.MB.bytes * 100 + 1);
                        search.setSizeMax(-1L);
                        break;
                     case FROM_0_TO_1_MB:
                        search.setSizeMin(0L);
                        search.setSizeMax(FileSizeUnit.MB.bytes);
                        break;
                     case FROM_1_TO_10_MB:
                        search.setSizeMin(FileSizeUnit.MB.bytes);
                        search.setSizeMax(FileSizeUnit.MB.bytes * 10);
                        break;
                     case FROM_10_TO_100_MB:
                        search.setSizeMin(FileSizeUnit.MB.bytes * 10);
                        search.setSizeMax(FileSizeUnit.MB.bytes * 100);
                        break;
                     // Returns at once. The filter, bounds, selection and spinner text change only
                     // when the sub-dialog is accepted, so cancelling it keeps the previous
                     // choice.
                     case CUSTOM:
                        showCustomSizeDialog(new Action.Consumer() {
                           public void accept2(SizeRange range) {
                              search.setFilters(range);
                              search.setSizeMin(range.getMinBytes());
                              search.setSizeMax(range.getMaxBytes());
                              search.setSortBy(filter);
                              sizeSpinner.setSelectedIndex(integer);
                              // Shows the custom range in place of the CUSTOM label.
                              sizeSpinner.setText(range.toString());
                           }

                           @Override
                           public void accept(Object o) {
                              accept2((SizeRange) o);
                           }
                        });
                        return true;
                  }
                  search.setSortBy(filter);
                  sizeSpinner.setSelectedIndex(integer);
                  return true;
               }

               @Override
               public boolean test(Object o) {
                  // Bridges the untyped interface method to the typed overload above.
                  return test((Integer) o);
               }
            });
         }
      });

      final DateFilter[] dateFilters = DateFilter.values();
      final List dateList = setupTimeSpinner(timeSpinner, dateFilters, search.getOrder());

      timeSpinner.setOnClickListener(new DebouncedClickListener() {
         @Override
         public void onDebouncedClick(View v) {
            TextSpinner.showItemChooser(context, timeSpinner.getChooserTitle(), dateList, timeSpinner.getSelectedIndex(), new Action.Matcher2() {
               public boolean test(Integer integer) {
                  DateFilter filter = dateFilters[integer];
                  switch (filter) {
                     case ANY:
                        search.setDateMin(-1L);
                        search.setDateMax(-1L);
                        break;
                     case TODAY:
                        // The min is midnight today and the max is the moment of the click. A
                        // click at 14:30 gives 00:00:00.000 through 14:30 of today.
                        Calendar now = Calendar.getInstance();
                        final long today = now.getTimeInMillis();

                        now.set(Calendar.HOUR_OF_DAY, 0);
                        now.set(Calendar.MINUTE, 0);
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND, 0);

                        search.setDateMin(now.getTimeInMillis());
                        search.setDateMax(today);
                        break;
                     case YESTERDAY:
                        now = Calendar.getInstance();
                        // Subtracting a day through Calendar rolls over months and years, so the
                        // first of a month yields the last day of the month before.
                        now.add(Calendar.DAY_OF_MONTH, -1);

                        now.set(Calendar.HOUR_OF_DAY, 0);
                        now.set(Calendar.MINUTE, 0);
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND, 0);

                        search.setDateMin(now.getTimeInMillis());

                        // getActualMaximum gives 23, 59, 59 and 999, so the max is the last
                        // millisecond of yesterday.
                        now.set(Calendar.HOUR_OF_DAY, now.getActualMaximum(Calendar.HOUR_OF_DAY));
                        now.set(Calendar.MINUTE, now.getActualMaximum(Calendar.MINUTE));
                        now.set(Calendar.SECOND, now.getActualMaximum(Calendar.SECOND));
                        now.set(Calendar.MILLISECOND, now.getActualMaximum(Calendar.MILLISECOND));

                        search.setDateMax(now.getTimeInMillis());
                        break;
                     case THIS_WEEK:
                        now = Calendar.getInstance();
                        final long today2 = now.getTimeInMillis();

                        // Moves back to the locale's first weekday within the current week. With
                        // Sunday first, a Wednesday click gives the preceding Sunday at midnight.
                        now.set(Calendar.DAY_OF_WEEK, now.getFirstDayOfWeek());
                        now.set(Calendar.HOUR_OF_DAY, 0);
                        now.set(Calendar.MINUTE, 0);
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND, 0);

                        search.setDateMin(now.getTimeInMillis());
                        search.setDateMax(today2);
                        break;
                     case THIS_MONTH:
                        now = Calendar.getInstance();
                        final long today3 = now.getTimeInMillis();

                        // The range runs from the first of the current month at midnight up to the
                        // click time.
                        now.set(Calendar.DAY_OF_MONTH, 1);
                        now.set(Calendar.HOUR_OF_DAY, 0);
                        now.set(Calendar.MINUTE, 0);
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND, 0);

                        search.setDateMin(now.getTimeInMillis());
                        search.setDateMax(today3);
                        break;
                     case THIS_YEAR:
                        now = Calendar.getInstance();
                        final long today4 = now.getTimeInMillis();

                        // The range runs from the first day of the current year at midnight up to
                        // the click time.
                        now.set(Calendar.DAY_OF_YEAR, 1);
                        now.set(Calendar.HOUR_OF_DAY, 0);
                        now.set(Calendar.MINUTE, 0);
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND, 0);

                        search.setDateMin(now.getTimeInMillis());
                        search.setDateMax(today4);
                        break;
                     case PAST_YEARS:
                        now = Calendar.getInstance();
                        // Covers the whole previous calendar year: the min is its first day at
                        // midnight, the max its last day at 23:59:59.999.
                        now.add(Calendar.YEAR, -1);
                        now.set(Calendar.DAY_OF_YEAR, 1);
                        now.set(Calendar.HOUR_OF_DAY, 0);
                        now.set(Calendar.MINUTE, 0);
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND, 0);
                        search.setDateMin(now.getTimeInMillis());

                        // getActualMaximum gives 366 for a leap year and 365 otherwise, so the max
                        // lands on the year's true last day.
                        now.set(Calendar.DAY_OF_YEAR, now.getActualMaximum(Calendar.DAY_OF_YEAR));
                        now.set(Calendar.HOUR_OF_DAY, now.getActualMaximum(Calendar.HOUR_OF_DAY));
                        now.set(Calendar.MINUTE, now.getActualMaximum(Calendar.MINUTE));
                        now.set(Calendar.SECOND, now.getActualMaximum(Calendar.SECOND));
                        now.set(Calendar.MILLISECOND, now.getActualMaximum(Calendar.MILLISECOND));
                        search.setDateMax(now.getTimeInMillis());
                        break;
                     case CUSTOM:
                        showCustomTimeDialog(new Action.Consumer() {
                           public void accept2(TimeRange range) {
                              Calendar now = Calendar.getInstance();
                              search.setOptions(range);
                              // The custom range is an age span measured back from now. A span of
                              // 2 to 5 days gives a dateMin of now minus 5 days and a dateMax of
                              // now minus 2 days.
                              search.setDateMin(now.getTimeInMillis() - range.getMaxMillis());
                              search.setDateMax(now.getTimeInMillis() - range.getMinMillis());
                              search.setOrder(filter);
                              timeSpinner.setSelectedIndex(integer);
                              timeSpinner.setText(range.getDisplayText(context));
                           }

                           @Override
                           public void accept(Object o) {
                              accept2((TimeRange) o);
                           }
                        });
                        return true;
                  }
                  // Every preset that is not CUSTOM ends here, storing the filter and syncing the
                  // spinner.
                  search.setOrder(filter);
                  timeSpinner.setSelectedIndex(integer);
                  return true;
               }

               @Override
               public boolean test(Object o) {
                  return test((Integer) o);
               }
            });
         }
      });

      dialog = ExtendedAlertDialog.create(context, title);
      dialog.setView(view);

      // Dismissing through cancel runs the dismiss callback, if one is set.
      DialogUtils.setCancelAction(dialog, new Action() {
         @Override
         public void execute() {
            runDismiss();
         }
      });

      DialogUtils.addCancelButton(dialog, null);
      DialogUtils.addAcceptButton(dialog, null, new Action.BooleanAction() {
         @Override
         public boolean execute() {
            // confirm's result is handed back to the accept handler.
            return confirm();
         }
      });
   }

   private void runDismiss() {
      if (onDismiss != null) {
         onDismiss.execute();
      }
   }

   /**
    * Trims the input, rejects a blank query unless allowEmpty is set, stores the query, and
    * rejects a Search still in its default state. Both rejections show the same toast. If all
    * checks pass, it returns onConfirm's result, or true when no callback is set.
    */
   private boolean confirm() {
      String query = inputEdit.getText().toString().trim();

      if ((!allowEmpty) && AppUtils.isBlank(query)) {
         AppUtils.showLongToast(context, context.getString(StringIds.enter_value_to_search));
         return false;
      }

      // Has to come before isDefault, so that the check sees the new query together with the
      // spinner choices.
      search.setQuery(query);

      if (search.isDefault()) {
         AppUtils.showLongToast(context, context.getString(StringIds.enter_value_to_search));
         return false;
      }

      if (onConfirm != null) {
         return onConfirm.execute();
      }

      return true;
   }

   /**
    * Pre-fills the fields from the Search's stored filters, and passes a new range to the consumer
    * only when it is valid.
    */
   private void showCustomSizeDialog(final Action.Consumer consumer) {
      View cv = LayoutInflater.from(context).inflate(LayoutIds.custom_from_to, null);

      final TextSpinner fromSpinner = cv.findViewById(ViewIds.spinnerFrom);
      final TextSpinner toSpinner = cv.findViewById(ViewIds.spinnerTo);
      final EditText fromEdit = cv.findViewById(ViewIds.editTextFrom);
      final EditText toEdit = cv.findViewById(ViewIds.editTextTo);

      final FileSizeUnit[] units = FileSizeUnit.values();

      setupSizeUnitSpinner(fromSpinner, units, search.getFilters().getMinUnit());
      setupSizeUnitSpinner(toSpinner, units, search.getFilters().getMaxUnit());

      fromEdit.setText("" + search.getFilters().getMin());
      toEdit.setText("" + search.getFilters().getMax());

      // A fresh range is built so that cancelling leaves the stored filters untouched.
      final SizeRange range = new SizeRange();

      ExtendedAlertDialog cd = ExtendedAlertDialog.create(context, context.getString(StringIds.custom_size));
      cd.setView(cv);

      DialogUtils.addCancelButton(cd, null);
      DialogUtils.addAcceptButton(cd, null, new Action.BooleanAction() {
         @Override
         public boolean execute() {
            range.setMinUnit(units[fromSpinner.getSelectedIndex()]);
            range.setMaxUnit(units[toSpinner.getSelectedIndex()]);

            try {
               // parseInt throws on blank text, non-digits and values outside the int range, and
               // each case shows the invalid-range toast.
               range.setMin(Integer.parseInt(fromEdit.getText().toString()));
               range.setMax(Integer.parseInt(toEdit.getText().toString()));
            } catch (NumberFormatException e) {
               AppUtils.showLongToast(context, context.getString(StringIds.invalid_range));
               return false;
            }

            // The bounds are compared in bytes across units: 5 MB to 2 MB is rejected, and so is 5
            // to 5 in the same unit.
            if (range.getMinBytes() >= range.getMaxBytes()) {
               AppUtils.showLongToast(context, context.getString(StringIds.invalid_range));
               return false;
            }

            consumer.accept(range);
            return true;
         }
      });

      cd.show();
   }

   private void showCustomTimeDialog(final Action.Consumer consumer) {
      View cv = LayoutInflater.from(context).inflate(LayoutIds.custom_from_to, null);

      final TextSpinner fromSpinner = cv.findViewById(ViewIds.spinnerFrom);
      final TextSpinner toSpinner = cv.findViewById(ViewIds.spinnerTo);
      final EditText fromEdit = cv.findViewById(ViewIds.editTextFrom);
      final EditText toEdit = cv.findViewById(ViewIds.editTextTo);

      // MILLIS is left out of the choices. The units array below is built from this filtered list,
      // so the spinner indexes map to it and not to TimeSpan.values().
      List list = new ArrayList();
      list.addAll(Arrays.asList(TimeSpan.values()));
      list.remove(TimeSpan.MILLIS);

      final TimeSpan[] units = (TimeSpan[]) list.toArray(new TimeSpan[0]);

      setupTimeUnitSpinner(fromSpinner, units, search.getOptions().getMinUnit());
      setupTimeUnitSpinner(toSpinner, units, search.getOptions().getMaxUnit());

      fromEdit.setText("" + search.getOptions().getMin());
      toEdit.setText("" + search.getOptions().getMax());

      final TimeRange range = new TimeRange();

      ExtendedAlertDialog cd = ExtendedAlertDialog.create(context, context.getString(StringIds.custom_time));
      cd.setView(cv);

      DialogUtils.addCancelButton(cd, null);
      DialogUtils.addAcceptButton(cd, null, new Action.BooleanAction() {
         @Override
         public boolean execute() {
            range.setMinUnit(units[fromSpinner.getSelectedIndex()]);
            range.setMaxUnit(units[toSpinner.getSelectedIndex()]);

            try {
               range.setMin(Integer.parseInt(fromEdit.getText().toString()));
               range.setMax(Integer.parseInt(toEdit.getText().toString()));
            } catch (NumberFormatException e) {
               AppUtils.showLongToast(context, context.getString(StringIds.invalid_range));
               return false;
            }

            // The rule matches the size dialog: the from span must be strictly shorter than the to
            // span once both are turned into milliseconds.
            if (range.getMinMillis() >= range.getMaxMillis()) {
               AppUtils.showLongToast(context, context.getString(StringIds.invalid_range));
               return false;
            }

            consumer.accept(range);
            return true;
         }
      });

      cd.show();
   }

   /**
    * Returns the label list that the custom chooser reuses. When CUSTOM is selected, it shows the
    * stored range text instead of the label.
    */
   private List setupSizeSpinner(TextSpinner spinner, SizeFilter[] filters, SizeFilter selected) {
      List list = TextSpinner.populateFromEnum(spinner, filters, selected, new Action.Transformer() {
         @Override
         public Object apply(Object o) {
            return transform2((SizeFilter) o);
         }

         public String transform2(SizeFilter fileType) {
            return fileType.getLabel(context);
         }
      });

      if (selected == SizeFilter.CUSTOM) {
         sizeSpinner.setText(search.getFilters().toString());
      }

      return list;
   }

   /**
    * Same as the size setup, but for the date filter, showing the stored time range's text when
    * the filter is CUSTOM.
    */
   private List setupTimeSpinner(TextSpinner spinner, DateFilter[] dateFilters, DateFilter selected) {
      List list = TextSpinner.populateFromEnum(spinner, dateFilters, selected, new Action.Transformer() {
         @Override
         public Object apply(Object o) {
            return transform2((DateFilter) o);
         }

         public String transform2(DateFilter dateFilter) {
            return dateFilter.getLabel(context);
         }
      });

      if (selected == DateFilter.CUSTOM) {
         timeSpinner.setText(search.getOptions().getDisplayText(context));
      }

      return list;
   }

   /**
    * Stores the callback even when the dialog is already showing, so a second call swaps the
    * callback without opening the dialog again.
    */
   public void show(final Action.BooleanAction onConfirm) {
      this.onConfirm = onConfirm;
      if (dialog.isShowing()) {
         return;
      }
      dialog.show();
   }

   /**
    * Labels each unit with its label field.
    */
   private List setupSizeUnitSpinner(TextSpinner spinner, FileSizeUnit[] units, FileSizeUnit selected) {
      return TextSpinner.populateFromEnum(spinner, units, selected, new Action.Transformer() {
         @Override
         public Object apply(Object o) {
            return transform2((FileSizeUnit) o);
         }

         public String transform2(FileSizeUnit unit) {
            return unit.label;
         }
      });
   }

   private List setupScopeSpinner(TextSpinner spinner, SearchFileType[] scopes, SearchFileType selected) {
      return TextSpinner.populateFromEnum(spinner, scopes, selected, new Action.Transformer() {
         @Override
         public Object apply(Object o) {
            return transform2((SearchFileType) o);
         }

         public String transform2(SearchFileType scope) {
            return scope.getLabel(context);
         }
      });
   }

   private List setupTimeUnitSpinner(TextSpinner spinner, TimeSpan[] units, TimeSpan selected) {
      return TextSpinner.populateFromEnum(spinner, units, selected, new Action.Transformer() {
         @Override
         public Object apply(Object o) {
            return transform2((TimeSpan) o);
         }

         public String transform2(TimeSpan unit) {
            return unit.getLabel(context);
         }
      });
   }

   public boolean isSearchInHierarchy() {
      // A hidden row makes this false whatever the checkbox state.
      return (hierarchyLayout.getVisibility() == View.VISIBLE) && hierarchyCheck.isChecked();
   }

   public void setAllowEmpty(boolean allowEmpty) {
      this.allowEmpty = allowEmpty;
   }

   public void setScopeLayoutVisible(boolean visible) {
      scopeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   public void setHierarchyLayoutVisible(boolean visible) {
      hierarchyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   public void setTimeLayoutVisible(boolean visible) {
      timeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
   }
}
