/*
 * Polls p001's state on its own thread while running is true, turning the shared pendingCount into
 * handler messages. Each branch waits for pendingCount to be 0, usually sets it back to 1 and
 * posts one message. As a result, a step fires once each time something sets pendingCount to 0.
 */
package app.draredor;

class StateLoopRunnable implements Runnable {
	StateLoopRunnable(p001 activity) {
		this.activity = activity;
	}

public void run() {
		while (activity.running) {
			switch(activity.state) {
			case 2:
				// Speech steps also need tapState 2, which is set after popAndPlay.
				if((AnimationArchive.pendingCount == 0)&&(activity.tapState == 2))
				{
					activity.handler.sendMessage(activity.handler.obtainMessage(1));
					AnimationArchive.pendingCount = 1;
				}
				break;
			case 3:
				// State 3 needs only pendingCount 0, and it sends message 2 again each time
				// pendingCount is set back to 0.
				if(AnimationArchive.pendingCount == 0)
				{
					AnimationArchive.pendingCount = 1;
					activity.handler.sendMessage(activity.handler.obtainMessage(2));
				}
				break;
			case 4:
				// This step needs tapState 1 and mode 0. tapState then becomes 3, so message 3 is sent
				// once.
				if((AnimationArchive.pendingCount == 0)&&(activity.tapState == 1)&&(activity.mode == 0))
				{
					activity.handler.sendMessage(activity.handler.obtainMessage(3));
					activity.tapState = 3;
				}
				break;
			case 6:
				// State 6 steps mode from 10 to 13, sending 610, 611 and 612 as each wait ends. At
				// 13 it sends 613 and sets mode 2, which no case here handles, so the sequence
				// stops.
				switch(activity.mode) {
				case 10:
					if(AnimationArchive.pendingCount == 0) {
						AnimationArchive.pendingCount = 1;
						activity.handler.sendMessage(activity.handler.obtainMessage(610));
						++activity.mode;
					}
					break;
				case 11:
					if(AnimationArchive.pendingCount == 0) {
						AnimationArchive.pendingCount = 1;
						activity.handler.sendMessage(activity.handler.obtainMessage(611));
						++activity.mode;
					}
					break;
				case 12:
					if(AnimationArchive.pendingCount == 0) {
						AnimationArchive.pendingCount = 1;
						activity.handler.sendMessage(activity.handler.obtainMessage(612));
						++activity.mode;
					}
					break;
				case 13:
					if(AnimationArchive.pendingCount == 0) {
						activity.mode = 2;
						activity.handler.sendMessage(activity.handler.obtainMessage(613));
					}
					break;
				}
				break;
			}
		}
	}

final p001 activity;
}
