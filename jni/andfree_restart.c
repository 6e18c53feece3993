/*
 * libandfree_restart: 守护线程的native实现 (util.ServiceUtil.restartService)
 *
 * 每个进程只跑一个循环: 只要canRestart, 每隔checkInterval秒像设备shell一样通过am
 * 让Activity Manager以com.andfree.detect启动NotifyService (API 17起带--user 0)。
 * am的stdout/stderr经管道交回本进程转写到stderr, 不继承JVM的输出, 子进程由pclose回收。
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

#define AM_CMD "am startservice%s -n com.ralderel.jsandfree/.common.service.NotifyService" \
	" -a com.andfree.detect </dev/null 2>&1"

static volatile int running = 0;

JNIEXPORT void JNICALL Java_com_ralderel_jsandfree_util_ServiceUtil_restartService(
		JNIEnv *env, jclass clazz, jint checkInterval, jboolean canRestart, jint apiLevel) {
	char cmd[256], line[512];
	FILE *am;

	/* 一个进程只有一个循环, 之后的调用立即返回 */
	if (!canRestart || __sync_lock_test_and_set(&running, 1))
		return;
	snprintf(cmd, sizeof(cmd), AM_CMD, apiLevel >= 17 ? " --user 0" : "");
	while (canRestart) {
		sleep(checkInterval);
		am = popen(cmd, "r");
		if (am == NULL) {
			perror("andfree_restart: am");
			continue;
		}
		while (fgets(line, sizeof(line), am) != NULL)
			fprintf(stderr, "andfree_restart: %s", line);
		pclose(am);
	}
}
