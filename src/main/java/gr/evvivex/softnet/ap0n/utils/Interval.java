package gr.evvivex.softnet.ap0n.utils;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Interval implements Serializable {
	private static final long serialVersionUID = 1740368951734670777L;

	// null to denote [-inf,+inf] and/or an open interval
	private Long start;
	private Long end;

	public Interval(Interval o) {
		this.start = o.start;
		this.end = o.end;
	}

	public Interval() {
		this.start = null;
		this.end = null;
	}

	/**
	 * Swaps the bounds so that start <= end when both are given; for example (5, 2) becomes [2,5).
	 * A null bound is kept as given.
	 */
	public Interval(Long start, Long end) {
		if (start == null || end == null) {
			this.start = start;
			this.end = end;
		} else {
			this.start = start <= end ? start : end;
			this.end = end > start ? end : start;
		}
	}

	public Interval(int start, int end) {
		this((long) start, (long) end);
	}

	/**
	 * Returns null when the two intervals do not overlap. Touching ends count as overlapping:
	 * [1,3) and [3,5) give [3,3).
	 */
	public static Interval getIntersection(Interval a, Interval b) {
		// if an interval is the open one, the result is the other interval
		if (a.start == null && a.end == null) {
			return new Interval(b);
		}
		if (b.start == null && b.end == null) {
			return new Interval(a);
		}
		// if the open intervals are excluded, those intervals are disjoined
		if ((a.end != null && b.start != null && a.end < b.start)
				|| (a.start != null && b.end != null && a.start > b.end)) {
			return null;
		}
		// now we know that the intervals have an intersection and
		// we find the latest start and the earliest end
		Interval result = new Interval();
		// find latest start
		if ((a.start == null || b.start == null || a.start < b.start) && b.start != null) {
			// b start is not inf and A start is inf or before b start
			result.start = b.start;
		} else {
			// otherwise a start is the latest or b start is [-inf, ...], so we
			// use a start
			result.start = a.start;
		}
		// find earliest end
		if ((a.end == null || b.end == null || a.end > b.end) && b.end != null) {
			// b end is not inf and A end is inf or after b end
			result.end = b.end;
		} else {
			// otherwise a end is the earliest or b end is [..., +inf], so we
			// use a end
			result.end = a.end;
		}
		return result;

	}

	// returns null if no intersection exists
	public static Interval getIntersection(List<Interval> intervals) {
		if (intervals.size() == 0) {
			return null;
		}
		// The first element is intersected with itself, which leaves it unchanged.
		Interval intersection = intervals.get(0);
		for (Interval i : intervals) {
			if (intersection == null) {
				break;
			}
			intersection = Interval.getIntersection(intersection, i);
		}
		return intersection;
	}

	/**
	 * Expects o to have both bounds set wherever this interval has that bound, because o's bounds
	 * are unboxed in the comparison.
	 */
	public boolean contains(Interval o) {
		if ((this.start != null && o.start < this.start) || (this.end != null && o.end > this.end))
			return false;
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Interval))
			return false;
		Interval other = (Interval) o;
		boolean starts_are_equal = false;
		if ((other.getStart() == null && this.getStart() == null) || (other.getStart() != null && this.getStart() != null && other.getStart().equals(this.getStart())))
			starts_are_equal = true;
		boolean ends_are_equal = false;
		if ((other.getEnd() == null && this.getEnd() == null) || (other.getEnd() != null && this.getEnd() != null && other.getEnd().equals(this.getEnd())))
			ends_are_equal = true;
		return starts_are_equal && ends_are_equal;
	}

	@Override
	public int hashCode() {
		return Objects.hash(start, end);
	}

	@Override
	public String toString() {
		return "[" + start + "," + end + ")";
	}

	public Long getStart() {
		return start;
	}

	public Long getEnd() {
		return end;
	}

	public boolean isTimepoint() {
		return (this.start != null && this.end != null && this.start.equals(this.end));
	}
}
