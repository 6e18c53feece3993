/*
 * libandfree_restart: 守护线程的native实现 (util.ServiceUtil.restartService)
 *
 * 每个进程只跑一个循环: 只要canRestart, 每隔checkInterval秒像设备shell一样通过am
 * 让Activity Manager以com.andfree.detect启动NotifyService (API 17起带--user 0)。
 * am不继承JVM的任何文件: stdin为/dev/null, stdout/stderr经管道交回本进程转写到stderr,
 * 其余描述符关闭; 子进程由waitpid回收。
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <sys/syscall.h>
#include <sys/wait.h>
#include <unistd.h>

static volatile int running = 0;

/* 启动一次am, 转写其输出并回收 */
static void start_detect(char *const argv[], long maxfd) {
	char line[512];
	int fds[2], fd;
	FILE *out;
	pid_t pid;

	if (pipe(fds) != 0) {
		perror("andfree_restart: pipe");
		return;
	}
	pid = fork();
	if (pid == 0) {
		fd = open("/dev/null", O_RDONLY);
		dup2(fd, 0);
		dup2(fds[1], 1);
		dup2(fds[1], 2);
#ifdef SYS_close_range
		if (syscall(SYS_close_range, 3, ~0U, 0) != 0)
#endif
			for (fd = 3; fd < maxfd; fd++)
				close(fd);
		execvp(argv[0], argv);
		_exit(127);
	}
	close(fds[1]);
	if (pid < 0) {
		perror("andfree_restart: fork");
		close(fds[0]);
		return;
	}
	out = fdopen(fds[0], "r");
	while (fgets(line, sizeof(line), out) != NULL)
		fprintf(stderr, "andfree_restart: %s", line);
	fclose(out);
	waitpid(pid, NULL, 0);
}

JNIEXPORT void JNICALL Java_com_ralderel_jsandfree_util_ServiceUtil_restartService(
		JNIEnv *env, jclass clazz, jint checkInterval, jboolean canRestart, jint apiLevel) {
	char *am[] = { "am", "startservice", "--user", "0",
			"-n", "com.ralderel.jsandfree/.common.service.NotifyService",
			"-a", "com.andfree.detect", NULL };
	char **argv = am;
	long maxfd = sysconf(_SC_OPEN_MAX);

	/* 一个进程只有一个循环, 之后的调用立即返回 */
	if (!canRestart || __sync_lock_test_and_set(&running, 1))
		return;
	if (apiLevel < 17) { /* --user 从API 17起才有: 去掉 "--user 0" */
		argv[3] = argv[1];
		argv[2] = argv[0];
		argv += 2;
	}
	while (canRestart) {
		sleep(checkInterval);
		start_detect(argv, maxfd);
	}
}
