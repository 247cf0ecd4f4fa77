/*
 * Shrinks the top image back to topImageHeight after the finger lifts. It takes one step every 10
 * ms and sends each new size to the activity's handler.
 */
package com.quararia.travel;

// 当手指在屏幕上的动作抬起，header会自我更改
final class HeaderSettleThread extends Thread {
	
	final HeaderDragListener owner;
	
	HeaderSettleThread(HeaderDragListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {		// thread必须用run方法
		int space = owner.activity.topImageView.getHeight() - owner.activity.topImageHeight;
		while (owner.lastTouchY == 0 && space >= 0) {
			owner.headerHeight = owner.activity.topImageHeight + space;
			owner.activity.handler.obtainMessage(0, 
					owner.activity.topImageView.getWidth(), owner.headerHeight).sendToTarget();
			
			// The step shrinks with the excess. From 100 px the heights go 92, 84, 76, then fall
			// by 4 down to 40, by 2 down to 20, then by 1. The last message sent has space 0, so
			// the height ends at topImageHeight.
			if (space > 80) {
				space -= 8;
			} else if (space > 40) {
				space -= 4;
			} else if (space > 20) {
				space -= 2;
			} else {
				space -= 1;
			}
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
