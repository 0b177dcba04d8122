package com.evnotor.ubk.sdk.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ShellCommand {

    /**
     * 运行cmd命令，并把内容写入到保存文件.
     *
     * @param filePath 文件路径
     * @param cmd      命令
     * @return boolean 执行成功 返回true
     */
    public static boolean runCommandToFile(String filePath, String cmd) {
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            // Empty output writes nothing and returns false.
            return FileUtils.writeText(filePath, sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
