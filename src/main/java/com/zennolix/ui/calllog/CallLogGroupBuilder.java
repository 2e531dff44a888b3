/*
 * Walks a call-log cursor in order and reports runs of consecutive rows as collapsed groups
 * through GroupCreator. A row joins a run when its number matches the run's first row and its type
 * fits that first row's type. Only runs of two or more rows are reported. For example, the rows A
 * missed, A missed, A incoming, B outgoing give one group at position 0 of size 2. The A incoming
 * row starts a new run, which B ends at size 1, so nothing more is reported.
 */
package com.zennolix.ui.calllog;

import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberUtils;

public class CallLogGroupBuilder {

    public interface GroupCreator {
        void addGroup(int cursorPosition, int size, boolean expanded);
    }

    private final GroupCreator mGroupCreator;

    public CallLogGroupBuilder(GroupCreator groupCreator) {
        mGroupCreator = groupCreator;
    }

    public void addGroups(Cursor cursor) {
        int count = cursor.getCount();
        if (count == 0) {
            return;
        }

        // Counts rows in the current run, starting with its first row.
        int groupItemCount = 1;
        int numberColumnIndex = cursor.getColumnIndex("number");
        int callTypeColumnIndex = cursor.getColumnIndex("type");

        cursor.moveToFirst();
        String firstNumber = cursor.getString(numberColumnIndex);
        int firstCallType = cursor.getInt(callTypeColumnIndex);

        while (cursor.moveToNext()) {
            String currentNumber = cursor.getString(numberColumnIndex);
            int callType = cursor.getInt(callTypeColumnIndex);

            // Missed calls group only with missed calls; otherwise only incoming/outgoing calls join the group.
            boolean sameNumber = equalNumbers(firstNumber, currentNumber);
            boolean isSameGroup = false;
            if (sameNumber) {
                if (firstCallType == Calls.MISSED_TYPE) {
                    if (callType == Calls.MISSED_TYPE) {
                        isSameGroup = true;
                    }
                } else {
                    if (callType == Calls.INCOMING_TYPE || callType == Calls.OUTGOING_TYPE) {
                        isSameGroup = true;
                    }
                }
            }

            if (isSameGroup) {
                groupItemCount++;
            } else {
                if (groupItemCount > 1) {
                    // The cursor now sits on the row that broke the run, so the run began
                    // groupItemCount rows earlier; in the example, 2 - 2 = 0.
                    addGroup(cursor.getPosition() - groupItemCount, groupItemCount);
                }
                groupItemCount = 1;
                firstNumber = currentNumber;
                firstCallType = callType;
            }
        }

        if (groupItemCount > 1) {
            // After the loop the cursor is past the last row, so the start comes from count
            // instead of the cursor position.
            addGroup(count - groupItemCount, groupItemCount);
        }
    }

    private void addGroup(int cursorPosition, int size) {
        mGroupCreator.addGroup(cursorPosition, size, false);
    }

    private boolean equalNumbers(String number1, String number2) {
        if (number1 != null && number2 != null && number1.equals(number2)) {
            return true;
        }
        // Used when exact equality fails, so numbers written in different formats can still count
        // as equal.
        return PhoneNumberUtils.compare(number1, number2);
    }
}
