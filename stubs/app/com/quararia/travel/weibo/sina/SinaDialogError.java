// Stand-in for the Sina Weibo SDK's authorisation dialog error.
package com.quararia.travel.weibo.sina;

public class SinaDialogError extends Exception {
}
