/*
 * Static access to the event bus: getEventBusInstance returns EventBus.getDefault(), so every
 * caller shares one bus.
 */
package com.ralderel.jsandfree.common.provider;

import de.greenrobot.event.EventBus;

/**
 * 消息总线管理类
 * 
 */
public final class BusProvider {
	private static final EventBus eventBus = new EventBus();

	private BusProvider() {
	}

	public static EventBus getEventBusInstance() {
		return EventBus.getDefault();
	}
}
