/*
 * Same behaviour as SecondaryActivity, under a separate activity class.
 */
package com.torvazo.fsexplorer;

public class TertiaryActivity extends SecondaryActivity {

}
