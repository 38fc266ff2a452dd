/*
 * Limits amount input to two decimals: a dot typed into an empty field becomes "0.", and once the
 * field holds a dot followed by two characters, such as "12.34", further input is rejected.
 */
package find.com.findyou.findyou.util;

import android.text.InputFilter;
import android.text.Spanned;

public class AccountFormat implements InputFilter
{
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend)
	{
		if (source.equals(".")&&dest.toString().length()==0  )
		{
			return "0.";
		}
	   
	    if (dest.toString().contains("."))
	    {
	    		int index=dest.toString().indexOf(".");
	    		if (dest.toString().substring(index).length()==3) {
					return "";
				}
	    }
		return null;
	}

}
