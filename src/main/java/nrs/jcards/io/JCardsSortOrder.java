/*
 * Converts Swing table sort orders to and from the text codes "1", "-1" and "0" held by the enum
 * constants, so a sort state can be stored as a string.
 */
package nrs.jcards.io;

import javax.swing.SortOrder;

public enum JCardsSortOrder
{
  JUNSORTED(0), JASCENDING(1), JDESCENDING(-1);

  private JCardsSortOrder(int iVal)
  {
    value = iVal;
  }

  public String getValue()
  {
    return Integer.toString(value);
  }

  /**
   * Only ASCENDING maps to "1"; every other order gives "-1".
   */
  public static String getValue(final SortOrder so)
  {
    switch (so)
    {
      case ASCENDING:
        return JASCENDING.getValue();

      default:
        return JDESCENDING.getValue();
    }
  }

  public static SortOrder getValue(final String s)
  {
    if (s == null)
    {
      return SortOrder.UNSORTED;
    }

    if (s.equals("1")) //$NON-NLS-1$
    {
      return SortOrder.ASCENDING;
    }
    else if (s.equals("-1")) //$NON-NLS-1$
    {
      return SortOrder.DESCENDING;
    }
    else
    {
      // Any other string, "0" included, falls back to UNSORTED, as null does.
      return SortOrder.UNSORTED;
    }
  }

  public int value;
}
