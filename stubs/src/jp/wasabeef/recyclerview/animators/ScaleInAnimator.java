// Stand-in for recyclerview-animators' jp.wasabeef.recyclerview.animators.ScaleInAnimator: the
// support library's DefaultItemAnimator (items fade in/out and move) under the library's name.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class ScaleInAnimator extends DefaultItemAnimator {
}
