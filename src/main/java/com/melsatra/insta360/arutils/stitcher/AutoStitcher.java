/*
 * Runs a native executable from the app's native library directory as a child process, using
 * arguments built by the nested Builder: lens type, version, an optional offset and image paths.
 * Work runs on a static single-thread executor. The merged output is read in full, and the
 * resultOffset, matcherTime, resultScore and error tags are pulled out with regexes. The callback
 * then receives either onResult or onError. The process field is set and cleared by runProcess, so
 * cancel() can destroy the running child from another thread.
 */
package com.melsatra.insta360.arutils.stitcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360.arutils.vo.LENSTYPE;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoStitcher {

    public static final String TAG = "AutoStitcher";

    /**
     * Static, so stitch jobs from all AutoStitcher instances run one at a time, in submission
     * order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();


    private Builder builder;

    /**
     * Published by runProcess once the child has started, and cleared in its finally block;
     * cancel() reads it from the caller's thread.
     */
    private Process process;

    /**
     * Does nothing if no child is running. Destroying the child ends the output that runProcess is
     * reading, which lets that call return.
     */
    public void cancel() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /**
     * Returns at once. Argument building, the process run, parsing and the callback all happen on
     * the executor thread, not the caller's. A null callback is allowed; the result is then only
     * logged.
     */
    public void start(final Context context, final Callback callback){

        executor.execute(new Runnable() {
            @Override
            public void run() {

                String nativeLibDir = getNativeLibraryDir(context);
                String autoStitcher = nativeLibDir + "/libAS.so";
                Log.i(TAG, "start libAS.so: " + autoStitcher);

                String offset = null;
                double matcherTime = 0;
                float resultScore = 0;
                String errorInfo = null;
                String result = null;
                try {
                    // A missing lens type, a failed start and a nonzero exit all end up in the
                    // catch below, and the exception message becomes errorInfo.
                    String[] args = builder.buildArguments(autoStitcher);
                    result = runProcess(nativeLibDir, args);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorInfo = e.getMessage();
                }

                // Only output from a successful run is parsed. When the output has no error tag,
                // parseError returns null, which clears errorInfo and leads to onResult.
                if (!TextUtils.isEmpty(result)){
                    offset = parseResultOffset(result);
                    matcherTime = parseMatcherTime(result);
                    resultScore = parseResultScore(result);

                    errorInfo = parseError(result);
                }

                if (callback != null) {
                    // Example: the output "<resultOffset>a</resultOffset><error>x</error>" leads
                    // to onError("x"), and the parsed offset is dropped.
                    if (TextUtils.isEmpty(errorInfo)){
                        callback.onResult(offset, matcherTime, resultScore);
                    } else {
                        callback.onError(errorInfo);
                    }
                }

            }
        });

    }

    private AutoStitcher(Builder builder) {
        this.builder = builder;
    }

    /**
     * Because the find() loop keeps overwriting, the last error tag pair wins. The non-greedy
     * group stops at the nearest closing tag, and since "." does not match line breaks, a tag pair
     * split across lines is not found. Returns null when no tag is found.
     */
    private String parseError(String info){

        Pattern pattern = Pattern.compile("<error>(.*?)</error>");
        Matcher matcher = pattern.matcher(info);

        String error = null;
        while (matcher.find()){
            error = matcher.group();
        }

        if (error != null) {
            error = error.replace("<error>", "");
            error = error.replace("</error>", "");
        }

        return error;
    }

    /**
     * Same last-match rule as parseError. Returns 0 when the tag is absent. Content such as "1.5"
     * gives 1.5, while non-numeric content makes Double.parseDouble throw.
     */
    private double parseMatcherTime(String info){

        Pattern pattern = Pattern.compile("<matcherTime>(.*?)</matcherTime>");
        Matcher matcher = pattern.matcher(info);

        String matcherTime = null;
        while (matcher.find()){
            matcherTime = matcher.group();
        }

        double time = 0;
        if (matcherTime != null) {
            matcherTime = matcherTime.replace("<matcherTime>", "");
            matcherTime = matcherTime.replace("</matcherTime>", "");
            time = Double.parseDouble(matcherTime);
        }

        return time;
    }

    /**
     * Returns 0 when the tag is absent, and otherwise the float value of the last tag's content.
     */
    private float parseResultScore(String info){

        Pattern pattern = Pattern.compile("<resultScore>(.*?)</resultScore>");
        Matcher matcher = pattern.matcher(info);

        String scoreStr = null;
        while (matcher.find()){
            scoreStr = matcher.group();
        }

        float score = 0;
        if (scoreStr != null) {
            scoreStr = scoreStr.replace("<resultScore>", "");
            scoreStr = scoreStr.replace("</resultScore>", "");
            score = Float.parseFloat(scoreStr);
        }

        return score;
    }

    /**
     * Returns the last tag's content as raw text, or null when the tag is absent.
     */
    private String parseResultOffset(String result){

        Pattern pattern = Pattern.compile("<resultOffset>(.*?)</resultOffset>");
        Matcher matcher = pattern.matcher(result);

        String offset = null;
        while (matcher.find()){
            offset = matcher.group();
        }

        if (offset != null) {
            offset = offset.replace("<resultOffset>", "");
            offset = offset.replace("</resultOffset>", "");
        }

        return offset;
    }

    /**
     * Synchronized on the instance, so two start() calls on one object cannot overlap the shared
     * process field. The lib argument becomes LD_LIBRARY_PATH.
     */
    private synchronized String runProcess(String lib, String[] args) throws Exception{

        Process process = null;
        InputStream is = null;
        int ret;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder();
            // Merging stderr into stdout means one read captures both, so tags printed on stderr
            // are parsed too.
            processBuilder = processBuilder.command(args).redirectErrorStream(true);
            Map<String, String> env = processBuilder.environment();
            // Lets the executable load the other shared libraries that sit in the same native
            // library directory.
            env.put("LD_LIBRARY_PATH", lib);
            process = processBuilder.start();
            this.process = process;
            // Output is read to its end before waiting, so a full pipe never blocks the process.
            is = process.getInputStream();

            String out = readStream(is);
            ret = process.waitFor();
            Log.i(TAG, "process output: \n" + out);
            Log.i(TAG, "process return value: " + ret);
            // On a nonzero exit the output is discarded, and only the exit code text reaches
            // onError.
            if (ret != 0) {
                Log.e(TAG, "auto stitch failed: " + ret);
                throw new Exception("process return value: " + ret);
            }

            return out;
        } catch (Exception e) {
            Log.e(TAG, "IOException failed to start autoSticher.so: " + e);
            throw e;
        } finally {
            try {
                if (is != null) is.close();
                if (this.process != null) {
                    this.process.destroy();
                    this.process = null;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private String getNativeLibraryDir(Context context){
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * The "\A" delimiter matches only at the start of input, so Scanner returns the whole stream
     * as one token. Empty output gives "".
     */
    private static String readStream(InputStream is) {

        String result = "";
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        if (s.hasNext()) {
            result = s.next();
        }

        return result;
    }

    /**
     * Both methods are invoked on the executor thread, and exactly one of them is called per
     * start().
     */
    public interface Callback {
        void onResult(String offset, double time, float resultScore);
        void onError(String info);
    }

    /**
     * The lens type is required. The version defaults to 4. The offset and images are optional.
     */
    public static class Builder {

        private int version = 4;
        private String offset;
        private List<String> images = new ArrayList<>();
        private LENSTYPE lensType;

        public Builder addImage(String path){
            images.add(path);
            return this;
        }

        public AutoStitcher build(){
            return new AutoStitcher(this);
        }

        public Builder setLensType(LENSTYPE lensType){
            this.lensType = lensType;
            return this;
        }

        public Builder setOffset(String offset){
            this.offset = offset;
            return this;
        }

        public Builder setVersion(int version){
            this.version = version;
            return this;
        }

        /**
         * Example: a lens type whose getType() is 2, version 4, offset "x" and images a, b give
         * [exe, -t, 2, -v, 4, -offset, x, -i, 2, a, b].
         */
        private String[] buildArguments(String autoStitcher){

            List<String> args = new ArrayList<>();
            args.add(autoStitcher);

            // Without a lens type this throws before any process starts, and start() turns that
            // into onError.
            if (lensType != null){
                args.add("-t");
                args.add(lensType.getType() + "");
            } else {
                throw new RuntimeException();
            }

            args.add("-v");
            args.add(version + "");

            if (!TextUtils.isEmpty(offset)) {
                args.add("-offset");
                args.add(offset);
            }

            // The image count comes before the paths. When no images are added, the whole -i group
            // is omitted.
            if (images.size() > 0) {
                args.add("-i");
                args.add(images.size() + "");
                for (String path : images){
                    args.add(path);
                }
            }

            for (String arg : args){
                Log.i(TAG, arg);
            }

            return args.toArray(new String[0]);
        }


    }

}
