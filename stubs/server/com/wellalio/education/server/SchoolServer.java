// Stand-in for the school server (it can't be had here): a MockWebServer on the base_url port whose
// answers are computed from the terms and courses held in memory, set by Java calls.
package com.wellalio.education.server;

import com.google.gson.Gson;
import com.wellalio.education.bean.ScheduleClassesListBean;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class SchoolServer extends Dispatcher {
    public static final int PORT = 8090;

    static class Term {
        String _id, classId;
        long startTime, endTime;
    }

    static class Course {
        String _id, name, termId, roomId;
        List<String> teacherIds;
        long startTime, endTime;
    }

    private final MockWebServer server = new MockWebServer();
    private final Set<String> classes = new HashSet<>();
    private final Map<String, Term> terms = new LinkedHashMap<>();
    private final Map<String, Course> courses = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private int nextId;

    public void start() throws IOException {
        server.setDispatcher(this);
        server.start(PORT);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public synchronized void addClass(String classId) {
        classes.add(classId);
    }

    public synchronized String addTerm(String classId, long startTime, long endTime) {
        addClass(classId);
        Term term = new Term();
        term._id = "term" + ++nextId;
        term.classId = classId;
        term.startTime = startTime;
        term.endTime = endTime;
        terms.put(term._id, term);
        return term._id;
    }

    public synchronized String addCourse(String termId, String name, String roomId, String teacherId,
                                         long startTime, long endTime) {
        Course course = new Course();
        course._id = "course" + ++nextId;
        course.name = name;
        course.termId = termId;
        course.roomId = roomId;
        course.teacherIds = Collections.singletonList(teacherId);
        course.startTime = startTime;
        course.endTime = endTime;
        courses.put(course._id, course);
        return course._id;
    }

    /**
     * The class with its terms, as the app receives it.
     */
    public synchronized ScheduleClassesListBean classesBean(String classId) {
        List<Term> list = new ArrayList<>();
        for (Term term : terms.values()) {
            if (term.classId.equals(classId)) {
                list.add(term);
            }
        }
        return gson.fromJson(gson.toJson(Collections.singletonMap("terms", list)), ScheduleClassesListBean.class);
    }

    public synchronized int courseCount(String termId) {
        return coursesOf(termId).size();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        HttpUrl params = "POST".equals(request.getMethod())
                ? HttpUrl.get("http://localhost/?" + request.getBody().readUtf8()) : url;
        try {
            Object data = answer(url.encodedPath(), params);
            return reply(200, "ok", data);
        } catch (IllegalArgumentException e) {
            return reply(400, e.getMessage(), null);
        }
    }

    private Object answer(String path, HttpUrl params) {
        switch (path) {
            case "/class/blueDot":
                return blueDot(knownClass(params.queryParameter("classId")), params.queryParameter("month"));
            case "/term/editCheck": {
                Term term = knownTerm(params.queryParameter("termId"));
                long start = parse(params.queryParameter("startTime")), end = parse(params.queryParameter("endTime"));
                int outside = 0;
                for (Course course : coursesOf(term._id)) {
                    if (course.startTime < start || course.endTime > end) {
                        outside++;
                    }
                }
                return Collections.singletonMap("restTermCourseNum", outside);
            }
            case "/semester/create": {
                Term term = new Term();
                term.classId = knownClass(params.queryParameter("classesId"));
                checkRange(term, params);
                term._id = "term" + ++nextId;
                terms.put(term._id, term);
                return Collections.singletonMap("_id", term._id);
            }
            case "/semester/edit": {
                Term term = knownTerm(params.queryParameter("id"));
                checkRange(term, params);
                for (Course course : coursesOf(term._id)) {
                    if (course.startTime < term.startTime || course.endTime > term.endTime) {
                        courses.remove(course._id);
                    }
                }
                return Collections.singletonMap("_id", term._id);
            }
            case "/course/conflict": {
                Term term = knownTerm(params.queryParameter("termId"));
                long start = Long.parseLong(params.queryParameter("startTime"));
                long end = Long.parseLong(params.queryParameter("endTime"));
                List<String> teachers = Arrays.asList(params.queryParameter("teacherIds").split(","));
                List<Map<String, Object>> conflicts = new ArrayList<>();
                for (Course course : coursesOf(term._id)) {
                    if (course.startTime < end && start < course.endTime
                            && (course.roomId.equals(params.queryParameter("roomId"))
                            || !Collections.disjoint(course.teacherIds, teachers))) {
                        Map<String, Object> conflict = new HashMap<>();
                        conflict.put("_id", course._id);
                        conflict.put("name", course.name);
                        conflict.put("startTime", String.valueOf(course.startTime));
                        conflict.put("endTime", String.valueOf(course.endTime));
                        conflicts.add(conflict);
                    }
                }
                return conflicts;
            }
            default:
                throw new IllegalArgumentException("接口不存在: " + path);
        }
    }

    /**
     * Courses of the class per day of the month: index = day of month, index 0 unused.
     */
    private List<Map<String, Object>> blueDot(String classId, String month) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(parse(month + "-01 00:00:00"));
        int[] dot = new int[first.getActualMaximum(Calendar.DAY_OF_MONTH) + 1];
        for (Course course : courses.values()) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(course.startTime);
            if (terms.get(course.termId).classId.equals(classId) && day.get(Calendar.YEAR) == first.get(Calendar.YEAR)
                    && day.get(Calendar.MONTH) == first.get(Calendar.MONTH)) {
                dot[day.get(Calendar.DAY_OF_MONTH)]++;
            }
        }
        Map<String, Object> resp = new HashMap<>();
        resp.put("month", month);
        resp.put("dot", dot);
        return Collections.singletonList(resp);
    }

    /**
     * Takes the new start and end (millis) into the term, refusing an end before the start and an
     * overlap with another term of the class.
     */
    private void checkRange(Term term, HttpUrl params) {
        long start = Long.parseLong(params.queryParameter("startTime"));
        long end = Long.parseLong(params.queryParameter("endTime"));
        if (end < start) {
            throw new IllegalArgumentException("结束时间不能早于开始时间");
        }
        for (Term other : terms.values()) {
            if (other != term && other.classId.equals(term.classId) && other.startTime <= end && start <= other.endTime) {
                throw new IllegalArgumentException("与其他学期时间重叠");
            }
        }
        term.startTime = start;
        term.endTime = end;
    }

    private List<Course> coursesOf(String termId) {
        List<Course> list = new ArrayList<>();
        for (Course course : courses.values()) {
            if (course.termId.equals(termId)) {
                list.add(course);
            }
        }
        return list;
    }

    private String knownClass(String classId) {
        if (!classes.contains(classId)) {
            throw new IllegalArgumentException("班级不存在");
        }
        return classId;
    }

    private Term knownTerm(String termId) {
        Term term = terms.get(termId);
        if (term == null) {
            throw new IllegalArgumentException("学期不存在");
        }
        return term;
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("时间格式错误");
        }
    }

    private MockResponse reply(int code, String msg, Object data) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return new MockResponse().setBody(gson.toJson(body));
    }
}
