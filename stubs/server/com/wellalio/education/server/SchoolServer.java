// Stand-in for the school server (it can't be had here): a MockWebServer on the base_url port whose
// answers are computed from the terms and courses held in memory, set by Java calls.
package com.wellalio.education.server;

import com.google.gson.Gson;
import com.wellalio.education.bean.ScheduleClassesListBean;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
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

    static class Term {
        String _id, classId;
        long startTime, endTime;
    }

    static class Course {
        String _id, name, termId, roomId, teacherId;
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
        server.start(8090);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public synchronized String addTerm(String classId, long startTime, long endTime) {
        classes.add(classId);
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
        course.teacherId = teacherId;
        course.startTime = startTime;
        course.endTime = endTime;
        courses.put(course._id, course);
        return course._id;
    }

    // The class with its terms, as the app receives it.
    public synchronized ScheduleClassesListBean classesBean(String classId) {
        List<Term> list = new ArrayList<>();
        for (Term term : terms.values()) {
            if (term.classId.equals(classId)) {
                list.add(term);
            }
        }
        return gson.fromJson(gson.toJson(map("terms", list)), ScheduleClassesListBean.class);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl params = "POST".equals(request.getMethod())
                ? HttpUrl.get("http://localhost/?" + request.getBody().readUtf8()) : request.getRequestUrl();
        Map<String, Object> reply;
        try {
            reply = map("code", 200, "msg", "ok", "data", answer(request.getRequestUrl().encodedPath(), params));
        } catch (IllegalArgumentException e) {
            reply = map("code", 400, "msg", e.getMessage());
        }
        return new MockResponse().setBody(gson.toJson(reply));
    }

    private Object answer(String path, HttpUrl params) {
        switch (path) {
            case "/class/blueDot": {
                String classId = params.queryParameter("classId"), month = params.queryParameter("month");
                known(classes.contains(classId) ? classId : null, "班级");
                int[] dot = new int[YearMonth.parse(month).lengthOfMonth() + 1];
                for (Course course : courses.values()) {
                    if (terms.get(course.termId).classId.equals(classId)
                            && month.equals(format("yyyy-MM", course.startTime))) {
                        dot[Integer.parseInt(format("d", course.startTime))]++;
                    }
                }
                return Collections.singletonList(map("month", month, "dot", dot));
            }
            case "/term/editCheck": {
                Term term = known(terms.get(params.queryParameter("termId")), "学期");
                String start = params.queryParameter("startTime"), end = params.queryParameter("endTime");
                int outside = 0;
                for (Course course : coursesOf(term._id)) {
                    String format = "yyyy-MM-dd HH:mm:ss";
                    if (format(format, course.startTime).compareTo(start) < 0 || format(format, course.endTime).compareTo(end) > 0) {
                        outside++;
                    }
                }
                return map("restTermCourseNum", outside);
            }
            case "/semester/create": {
                Term term = new Term();
                term.classId = params.queryParameter("classesId");
                known(classes.contains(term.classId) ? term : null, "班级");
                setRange(term, params);
                term._id = "term" + ++nextId;
                terms.put(term._id, term);
                return map("_id", term._id);
            }
            case "/semester/edit": {
                Term term = setRange(known(terms.get(params.queryParameter("id")), "学期"), params);
                for (Course course : coursesOf(term._id)) {
                    if (course.startTime < term.startTime || course.endTime > term.endTime) {
                        courses.remove(course._id);
                    }
                }
                return map("_id", term._id);
            }
            case "/course/conflict": {
                String termId = params.queryParameter("termId");
                long start = Long.parseLong(params.queryParameter("startTime"));
                long end = Long.parseLong(params.queryParameter("endTime"));
                List<String> teachers = Arrays.asList(params.queryParameter("teacherIds").split(","));
                List<Course> conflicts = new ArrayList<>();
                for (Course course : termId == null ? courses.values() : coursesOf(known(terms.get(termId), "学期")._id)) {
                    if (course.startTime < end && start < course.endTime && (teachers.contains(course.teacherId)
                            || course.roomId.equals(params.queryParameter("roomId")))) {
                        conflicts.add(course);
                    }
                }
                return conflicts;
            }
            default:
                throw new IllegalArgumentException("接口不存在");
        }
    }

    /**
     * Takes the new range (millis) into the term; refuses an end before the start and an overlap
     * with another term of the class.
     */
    private Term setRange(Term term, HttpUrl params) {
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
        return term;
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

    private static <T> T known(T found, String what) {
        if (found == null) {
            throw new IllegalArgumentException(what + "不存在");
        }
        return found;
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
